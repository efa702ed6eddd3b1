package com.ixvodex.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * String helpers: conversions with a default value, left/right parts around a separator,
 * adjusting, trimming and boolean labels.
 */
public class CXStringUtils
{
  public static final String EMPTY = "";
  public static final String LIB_OK = "OK";
  public static final String LIB_KO = "KO";
  public static final String LIB_YES = "yes";
  public static final String LIB_NO = "no";

  // ------------------------------------------------------------------ conversions

  /** The int value of the trimmed string, or aDefault when it is null or not an int. */
  public static int strToInt(String aValue, int aDefault)
  {
    if (aValue == null)
    {
      return aDefault;
    }
    try
    {
      // " 12 " and "+12" give 12. Out-of-range text such as "3000000000" gives aDefault, like any
      // text that is not a number.
      return Integer.parseInt(aValue.trim());
    }
    catch (NumberFormatException e)
    {
      return aDefault;
    }
  }

  public static short strToShort(String aValue, short aDefault)
  {
    if (aValue == null)
    {
      return aDefault;
    }
    try
    {
      // The range is -32768..32767, so "40000" gives aDefault.
      return Short.parseShort(aValue.trim());
    }
    catch (NumberFormatException e)
    {
      return aDefault;
    }
  }

  public static long strToLong(String aValue, long aDefault)
  {
    if (aValue == null)
    {
      return aDefault;
    }
    try
    {
      return Long.parseLong(aValue.trim());
    }
    catch (NumberFormatException e)
    {
      return aDefault;
    }
  }

  /** True for "true", "yes", "oui", "on", "ok" and "1" (any case); false otherwise. */
  public static boolean strToBoolean(String aValue)
  {
    if (aValue == null)
    {
      return false;
    }
    String wValue = aValue.trim();
    // "0", "no", "false", "" and any other text give false. Digits have no case, so equals is
    // enough for "1".
    return "true".equalsIgnoreCase(wValue) || LIB_YES.equalsIgnoreCase(wValue) || "oui".equalsIgnoreCase(wValue)
        || "on".equalsIgnoreCase(wValue) || LIB_OK.equalsIgnoreCase(wValue) || "1".equals(wValue);
  }

  /** True when the string holds an int (with an optional sign). */
  public static boolean strIsInt(String aValue)
  {
    if (aValue == null)
    {
      return false;
    }
    try
    {
      // The value is trimmed here, so " -12 " is an int. isNumeric does not trim and rejects it.
      Integer.parseInt(aValue.trim());
      return true;
    }
    catch (NumberFormatException e)
    {
      return false;
    }
  }

  /** True when the string is not empty and holds only digits. */
  public static boolean isNumeric(String aValue)
  {
    if (aValue == null || aValue.isEmpty())
    {
      return false;
    }
    for (int wI = 0; wI < aValue.length(); wI++)
    {
      // isDigit also accepts non-ASCII digits. A sign or a space makes the value false. Length is
      // not checked: "99999999999" is numeric but not an int.
      if (!Character.isDigit(aValue.charAt(wI)))
      {
        return false;
      }
    }
    return true;
  }

  public static String boolToOkKo(boolean aValue)
  {
    return aValue ? LIB_OK : LIB_KO;
  }

  public static String boolToYesNo(boolean aValue)
  {
    return aValue ? LIB_YES : LIB_NO;
  }

  /** Never null: the empty string for null, the trimmed value when aTrim is set. */
  public static String notEmpty(String aValue, boolean aTrim)
  {
    if (aValue == null)
    {
      return EMPTY;
    }
    return aTrim ? aValue.trim() : aValue;
  }

  /** The items of the string cut at each separator, trimmed, the empty ones left out. */
  public static List<String> strToList(String aValue, String aSeparators)
  {
    List<String> wList = new ArrayList<String>();
    if (aValue == null)
    {
      return wList;
    }
    // Each char of aSeparators separates on its own; the string as a whole is not the separator.
    // Separators in a row give no token.
    StringTokenizer wST = new StringTokenizer(aValue, aSeparators);
    while (wST.hasMoreTokens())
    {
      // An item of spaces only is empty after trimming and is left out: "a, ,b" with "," gives [a,
      // b].
      String wItem = wST.nextToken().trim();
      if (!wItem.isEmpty())
      {
        wList.add(wItem);
      }
    }
    return wList;
  }

  /** The stack of the throwable as printed by printStackTrace. */
  public static String getExceptionStack(Throwable aThrowable)
  {
    if (aThrowable == null)
    {
      return EMPTY;
    }
    StringWriter wSW = new StringWriter();
    aThrowable.printStackTrace(new PrintWriter(wSW));
    return wSW.toString();
  }

  // ------------------------------------------------------------------ building

  /** A string of aLen times aChar. */
  public static String strFromChar(char aChar, int aLen)
  {
    return CStringFacilities.buildStringFromChar(aChar, aLen);
  }

  /** The value right-aligned (padded on its left with aChar) on aLen chars. */
  public static String strAdjustRight(String aValue, int aLen, char aChar)
  {
    String wValue = (aValue == null) ? EMPTY : aValue;
    // strAdjustRight("42", 5, '0') gives "00042".
    return strFromChar(aChar, aLen - wValue.length()) + wValue;
  }

  /** The number right-aligned with spaces on aLen chars. */
  public static String strAdjustRight(long aValue, int aLen)
  {
    // The sign counts in the length: strAdjustRight(-7, 4) gives "  -7".
    return strAdjustRight(String.valueOf(aValue), aLen, ' ');
  }

  /** The value left-aligned (padded on its right with aChar) on aLen chars. */
  public static String strAdjustLeft(String aValue, int aLen, char aChar)
  {
    String wValue = (aValue == null) ? EMPTY : aValue;
    // strAdjustLeft("ab", 4, '.') gives "ab..".
    return wValue + strFromChar(aChar, aLen - wValue.length());
  }

  public static int countChar(String aValue, char aChar)
  {
    int wNb = 0;
    if (aValue != null)
    {
      for (int wI = 0; wI < aValue.length(); wI++)
      {
        if (aValue.charAt(wI) == aChar)
        {
          wNb++;
        }
      }
    }
    return wNb;
  }

  /** Replaces every occurrence of aWhat (plain text, not a regex) by aBy. */
  public static String strReplaceAll(String aValue, String aWhat, String aBy)
  {
    // An empty aWhat returns the value as it is. String.replace would put aBy between every char.
    // A null aBy deletes aWhat.
    if (aValue == null || aWhat == null || aWhat.isEmpty())
    {
      return aValue;
    }
    return aValue.replace(aWhat, (aBy == null) ? EMPTY : aBy);
  }

  // ------------------------------------------------------------------ trimming

  /** Removes the white spaces and control chars at both ends. */
  public static String strFullTrim(String aValue)
  {
    if (aValue == null)
    {
      return null;
    }
    return CStringFacilities.stripRightWhiteAndControl(CStringFacilities.cleanStartOfString(aValue));
  }

  /** Removes the white spaces and control chars at the end, and the control chars (not the spaces) at the start. */
  public static String strFullTrimKeepingFrefixSpaces(String aValue)
  {
    if (aValue == null)
    {
      return null;
    }
    int wStart = 0;
    // Chars below ' ' (codes 0 to 31) are dropped. The space and DEL (127) stop the loop, so
    // leading spaces stay.
    while (wStart < aValue.length() && aValue.charAt(wStart) < ' ')
    {
      wStart++;
    }
    return CStringFacilities.stripRightWhiteAndControl(aValue.substring(wStart));
  }

  // ------------------------------------------------------------------ left / right parts

  /** The part before the first separator; the whole value when there is no separator. */
  public static String strLeft(String aValue, String aSep)
  {
    if (aValue == null)
    {
      return null;
    }
    // "a:b:c" with ":" gives "a".
    int wPos = aValue.indexOf(aSep);
    return (wPos < 0) ? aValue : aValue.substring(0, wPos);
  }

  public static String strLeft(String aValue, char aSep)
  {
    return strLeft(aValue, String.valueOf(aSep));
  }

  /** The part after the first separator; empty when there is no separator. */
  public static String strRight(String aValue, String aSep)
  {
    if (aValue == null)
    {
      return null;
    }
    int wPos = aValue.indexOf(aSep);
    // Adding aSep.length() skips a separator of any length. "a:b:c" gives "b:c". With no separator
    // the result is empty, while strRightBack returns the whole value.
    return (wPos < 0) ? EMPTY : aValue.substring(wPos + aSep.length());
  }

  public static String strRight(String aValue, char aSep)
  {
    return strRight(aValue, String.valueOf(aSep));
  }

  /** The part before the last separator; the whole value when there is no separator. */
  public static String strLeftBack(String aValue, String aSep)
  {
    if (aValue == null)
    {
      return null;
    }
    int wPos = aValue.lastIndexOf(aSep);
    // "a:b:c" with ":" gives "a:b".
    return (wPos < 0) ? aValue : aValue.substring(0, wPos);
  }

  public static String strLeftBack(String aValue, char aSep)
  {
    return strLeftBack(aValue, String.valueOf(aSep));
  }

  /** The part after the last separator; the whole value when there is no separator. */
  public static String strRightBack(String aValue, String aSep)
  {
    if (aValue == null)
    {
      return null;
    }
    int wPos = aValue.lastIndexOf(aSep);
    // "a:b:c" with ":" gives "c". With no separator the whole value is returned, so "dir/name" and
    // "name" both give "name" for "/".
    return (wPos < 0) ? aValue : aValue.substring(wPos + aSep.length());
  }

  public static String strRightBack(String aValue, char aSep)
  {
    return strRightBack(aValue, String.valueOf(aSep));
  }
}
