package com.ixvodex.util;

/**
 * Class to manage a byte bloc.<br>
 *  List of <code>CBlocBuffer</code> are handled by <code>CBlocBufferList</code>.
 *
 */

class CBlocBuffer {

    // buffer containing the bytes
    private byte[]  pBuffer;
    // used length of the buffer (pBuffer byte array length could be bigger !)
    private long    pLength;

    static int toInt(long aValue) {
        // Narrowing keeps only the low 32 bits, so lengths above Integer.MAX_VALUE wrap instead of
        // failing.
        return new Long(aValue).intValue();
    }

    /**
     * Constructor to create a new byte bloc.
     *
     * @param aBlocSize - Size of the byte bloc.
     * @param aDefaultSize - Default Size of a byte bloc.
     */
    CBlocBuffer(long aBlocSize, int aDefaultSize) {

        // The bloc is never smaller than the default size, so a request for 10 bytes with a
        // default of 8192 allocates 8192.
        aBlocSize = Math.max(aBlocSize, aDefaultSize);

        pBuffer = newByteArray(aBlocSize);
        pLength = 0;
    }

    /**
     * Method to add a bytes to the blob.
     *
     * @param aBuffer - Bytes array to add.
     * @param aOffset - Position of the first byte.
     * @param aLen - Number of bytes to add.
     * @return int - Number of added bytes.
     */
    int addBytes(byte[] aBuffer, int aOffset, int aLen) {
        if (aBuffer == null) {
            return 0;
        }

        // No capacity check here; callers must ensure isLargeEnougth(aLen) first or arraycopy
        // throws IndexOutOfBoundsException.
        System.arraycopy(aBuffer, aOffset, pBuffer, toInt(pLength), aLen);
        pLength += aLen;

        return aLen;
    }

    /**
     * Method to copy bloc content in aBytes from aOffset.
     *
     * @param aBytes - bytes array in witch bloc contents is copy.
     * @param aOffset - position of the first byte to copy in aBytes.
     * @return int - Bytes number copied from the bloc.
     */
    int copyInBytes(byte[] aBytes, int aOffset) {
        // copy the buffer in aBytes and return the copied byte number
        int wLen = toInt(pLength);
        System.arraycopy(pBuffer, 0, aBytes, aOffset, wLen);
        return wLen;
    }

    /**
     * Method to delete all bytes in the bloc.
     *
     * @return long - bytes number deleted.
     */
    long delete() {
        long    wDeleted = pLength;
        // The array is kept for reuse; only the used length is reset.
        pLength = 0;
        return wDeleted;
    }

    /**
     * Method to delete a portion of the bloc.
     *
     * @param aOffset - Offset of the portion to delete.
     * @param aLen - Number of bytes to delete.
     * @return Long - Number of bytes deleted.
     */
    long delete(long aOffset, long aLen) {

        // Bytes after the deleted range are shifted down; for length 100, offset 10, len 20, 70
        // bytes move.
        long  wLenToMove = pLength - (aOffset + aLen);
        long  wDeleted;

        if (wLenToMove > 0) {
            System.arraycopy(pBuffer, toInt(aOffset+aLen), pBuffer, toInt(aOffset), toInt(wLenToMove));
            wDeleted = aLen;
        } else {
            // End offset is outside the buffer so we only delete to the end of the max index of the buffer
            wDeleted = pLength - aOffset;
        }

        pLength = pLength - wDeleted;

        return wDeleted;
    }

    /**
     * Return maximum size of the bloc.
     *
     * @return int - maximum Size of the bloc.
     */
    int getBlocSize() {
        // Capacity of the array, which can exceed the used length from getLength.
        return pBuffer.length;
    }

    /**
     * Return the byte[] containing bloc's bytes.
     *
     * @return byte[] - Byte array containing bloc's bytes.
     */
    byte[] getBuffer() {
        return pBuffer;
    }

    long getLength() {
            return pLength;
    }

    /**
     * Test if bloc emtpy or not.
     *
     * @return boolean - true if the bloc is empty.
     */
    boolean isEmpty() {
        return this.getLength() == 0;
    }

    /**
     * Test if space is greater or equal to the parameter.
     *
     * @param aLen - Lenght to test.
     * @return boolean - return if remaining size is greater that the parameter.
     */
    boolean isLargeEnougth(int aLen) {
        return this.getBlocSize() - this.getLength() >= aLen;
    }

    /**
     * Method which verify if Bloc if UTF8 encoded.
     *
     * @return boolean - Return if the first bytes are UTF header bytes.
     */
    boolean isUTF8(){
            int wByte0;
            int wByte1;

            wByte0 = 0xEF;
            wByte1 = 0xBB;

            // Checks the raw array, not the used length, so stale bytes from a deleted bloc can
            // still match.
            return this.pBuffer.length > 2 && (pBuffer[0] & 0xFF) == wByte0 && (pBuffer[1] & 0xFF) == wByte1
                && (pBuffer[2] & 0xFF) == 0xBF;
    }

    /**
     * Method to create a byte array.<br>
     * @param aBlocSize - Size of the byte array.
     *
     * @return byte[] - new Byte Array object.
     * */
    private byte[] newByteArray(long aBlocSize) {
        return new byte[toInt(aBlocSize)];
    }
}
