package com.ixvodex.util;

/**
 * Byte array helpers: big-endian int/long conversions, hexadecimal dump and appending into a
 * buffer that grows when needed.
 */
public class CBytesFacilities
{
  /**
   * Indexed by a 4-bit value (0 to 15) to give one hex digit.
   */
  private static final char[] HEXA = "0123456789ABCDEF".toCharArray();

  /** The int as 4 bytes, most significant first. */
  public static byte[] intToBytes(int aValue)
  {
    byte[] wBytes = new byte[4];
    for (int wI = 3; wI >= 0; wI--)
    {
      // The cast keeps the low 8 bits and the unsigned shift brings the next byte down, so
      // 0x01020304 gives {1, 2, 3, 4}.
      wBytes[wI] = (byte) aValue;
      aValue >>>= 8;
    }
    return wBytes;
  }

  /** The long as 8 bytes, most significant first. */
  public static byte[] longToBytes(long aValue)
  {
    byte[] wBytes = new byte[8];
    for (int wI = 7; wI >= 0; wI--)
    {
      wBytes[wI] = (byte) aValue;
      aValue >>>= 8;
    }
    return wBytes;
  }

  /** The int read from the first 4 bytes, most significant first. */
  public static int bytesToInt(byte[] aBytes)
  {
    int wValue = 0;
    for (int wI = 0; wI < 4; wI++)
    {
      // The & 0xFF stops a negative byte from sign-extending over the high bits. An array shorter
      // than 4 bytes throws ArrayIndexOutOfBoundsException.
      wValue = (wValue << 8) | (aBytes[wI] & 0xFF);
    }
    return wValue;
  }

  /** The long read from the first 8 bytes, most significant first. */
  public static long bytesToLong(byte[] aBytes)
  {
    long wValue = 0;
    for (int wI = 0; wI < 8; wI++)
    {
      wValue = (wValue << 8) | (aBytes[wI] & 0xFF);
    }
    return wValue;
  }

  /** The bytes in hexadecimal, two upper-case digits per byte. */
  public static String byteBufferBin2Hexa(byte[] aBytes)
  {
    if (aBytes == null)
    {
      return "null";
    }
    StringBuilder wSB = new StringBuilder(aBytes.length * 2);
    for (byte wByte : aBytes)
    {
      // The mask undoes the sign extension of the shift, so the byte -1 gives "FF".
      wSB.append(HEXA[(wByte >> 4) & 0x0F]).append(HEXA[wByte & 0x0F]);
    }
    return wSB.toString();
  }

  /**
   * Copies aLen bytes of aSrc (from aSrcOffset) into aDest at aDestOffset. When aDest is too
   * small a larger buffer (at least twice as large) holding the data is made: the returned
   * buffer must replace aDest.
   */
  public static byte[] appendInExpendableBuffer(byte[] aDest, int aDestOffset, byte[] aSrc, int aSrcOffset, int aLen)
  {
    byte[] wDest = aDest;
    int wNeeded = aDestOffset + aLen;
    if (wDest == null || wNeeded > wDest.length)
    {
      // Growth rule: a 10-byte buffer needing 12 bytes becomes 20 bytes, and needing 25 bytes
      // becomes 25 bytes.
      int wSize = Math.max(wNeeded, (wDest == null) ? 0 : wDest.length * 2);
      wDest = new byte[wSize];
      if (aDest != null)
      {
        // Only the bytes before aDestOffset are kept in the new buffer. The gap up to aDestOffset
        // stays zero.
        System.arraycopy(aDest, 0, wDest, 0, Math.min(aDest.length, aDestOffset));
      }
    }
    System.arraycopy(aSrc, aSrcOffset, wDest, aDestOffset, aLen);
    return wDest;
  }
}
