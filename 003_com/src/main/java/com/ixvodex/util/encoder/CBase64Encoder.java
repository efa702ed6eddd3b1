package com.ixvodex.util.encoder;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Encodes bytes in base 64 (RFC 4648, one line, with padding).
 */
public class CBase64Encoder
{
  private final String pEncoded;

  public CBase64Encoder(byte[] aBytes)
  {
    // Base 64 output is pure ASCII, so US_ASCII loses nothing. The basic encoder adds no line
    // breaks, unlike the MIME one.
    pEncoded = new String(Base64.getEncoder().encode(aBytes), StandardCharsets.US_ASCII);
  }

  /** The base 64 text. */
  public String getString()
  {
    return pEncoded;
  }
}
