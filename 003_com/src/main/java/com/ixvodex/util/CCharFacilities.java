package com.ixvodex.util;

/**
 * Character helpers.
 */
public class CCharFacilities
{
  /** The code of the char (its ASCII code for an ASCII char). */
  public static int char2CodeASCII(char aChar)
  {
    return aChar;
  }

  /** The char aOffset places after aBase (e.g. int2Char('A', 2) is 'C'). */
  public static char int2Char(char aBase, int aOffset)
  {
    // There is no range check: a sum outside 0..65535 wraps around.
    return (char) (aBase + aOffset);
  }
}
