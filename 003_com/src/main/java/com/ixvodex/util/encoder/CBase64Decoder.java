package com.ixvodex.util.encoder;

import java.util.Base64;

/**
 * Decodes a base 64 text (line breaks allowed, as in MIME); an invalid text throws
 * IllegalArgumentException.
 */
public class CBase64Decoder
{
  private final byte[] pDecoded;

  public CBase64Decoder(String aBase64)
  {
    // Trimming drops whitespace at the ends. The MIME decoder skips line breaks inside. A null
    // text throws NullPointerException.
    pDecoded = Base64.getMimeDecoder().decode(aBase64.trim());
  }

  /** The decoded bytes. */
  public byte[] getBytes()
  {
    return pDecoded;
  }
}
