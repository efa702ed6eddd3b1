package com.ixvodex.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * String helpers: descriptions "name=[value]", printf-like formatting, padding and alignment,
 * and the time stamps as strings (AAAA=year, MM=month, JJ=day, HH, MM, SS).
 */
public class CStringFacilities
{
  private static final String LIB_NULL = "null";
  private static final String PONCTUATION = ".,;:!?'\"()[]{}-_\u00AB\u00BB\u2026";
  private static final String SIGNES = "+-*/=<>%&#@$\u00A3\u20AC\u00A7|\\^~`\u00B0";

  public static final String FORMAT_AAAAMMJJ = "yyyyMMdd";
  public static final String FORMAT_AAAAMMJJHHMMSS = "yyyy-MM-dd HH:mm:ss";
  public static final String FORMAT_JJMMAAAAHHMMSS = "dd/MM/yyyy HH:mm:ss";

  // ------------------------------------------------------------------ descriptions

  /** Appends " aName=[aValue]" to the builder (no space at its start or after a space) and returns it. */
  public static StringBuilder addInStringDescr(StringBuilder aSB, String aName, String aValue)
  {
    // An empty builder counts as ending in a space, so no leading space is written. No space is
    // added after '{' or '(' either: "x" then ("b", 2) gives "x b=[2]".
    char wLast = (aSB.length() > 0) ? aSB.charAt(aSB.length() - 1) : ' ';
    if (!Character.isWhitespace(wLast) && wLast != '{' && wLast != '(')
    {
      aSB.append(' ');
    }
    return aSB.append(aName).append('=').append('[').append(aValue == null ? LIB_NULL : aValue).append(']');
  }

  public static StringBuilder addInStringDescr(StringBuilder aSB, String aName, Object aValue)
  {
    // A null value is kept null so that it prints as "null", not via String.valueOf.
    return addInStringDescr(aSB, aName, aValue == null ? null : String.valueOf(aValue));
  }

  public static StringBuilder addInStringDescr(StringBuilder aSB, String aName, boolean aValue)
  {
    return addInStringDescr(aSB, aName, String.valueOf(aValue));
  }

  public static StringBuilder addInStringDescr(StringBuilder aSB, String aName, char aValue)
  {
    return addInStringDescr(aSB, aName, String.valueOf(aValue));
  }

  public static StringBuilder addInStringDescr(StringBuilder aSB, String aName, int aValue)
  {
    return addInStringDescr(aSB, aName, String.valueOf(aValue));
  }

  public static StringBuilder addInStringDescr(StringBuilder aSB, String aName, long aValue)
  {
    return addInStringDescr(aSB, aName, String.valueOf(aValue));
  }

  public static StringBuilder addInStringDescr(StringBuilder aSB, String aName, double aValue)
  {
    return addInStringDescr(aSB, aName, String.valueOf(aValue));
  }

  /** Appends " aName=[value1,value2,...]" to the builder and returns it. */
  public static StringBuilder addInStringDescr(StringBuilder aSB, String aName, Object... aValues)
  {
    StringBuilder wValues = new StringBuilder(64);
    if (aValues == null)
    {
      wValues.append(LIB_NULL);
    }
    else
    {
      for (int wI = 0; wI < aValues.length; wI++)
      {
        if (wI > 0)
        {
          wValues.append(',');
        }
        wValues.append(aValues[wI]);
      }
    }
    return addInStringDescr(aSB, aName, wValues.toString());
  }

  /** Returns "aName=[aValue]". */
  public static String toStringDescr(String aName, Object aValue)
  {
    return addInStringDescr(new StringBuilder(64), aName, aValue).toString();
  }

  public static String toStringDescr(String aName, String aValue)
  {
    return addInStringDescr(new StringBuilder(64), aName, aValue).toString();
  }

  public static String toStringDescr(String aName, int aValue)
  {
    return addInStringDescr(new StringBuilder(64), aName, aValue).toString();
  }

  public static String toStringDescr(String aName, long aValue)
  {
    return addInStringDescr(new StringBuilder(64), aName, aValue).toString();
  }

  public static String toStringDescr(String aName, boolean aValue)
  {
    return addInStringDescr(new StringBuilder(64), aName, aValue).toString();
  }

  /** Appends the formatted text (see sprintf) to the builder. */
  public static StringBuilder addFormatedDescrInSB(StringBuilder aSB, String aFormat, Object... aArgs)
  {
    return aSB.append(sprintf(aFormat, aArgs));
  }

  /** C printf-like formatting (java.util.Formatter syntax: %s, %d, ...). */
  public static String sprintf(String aFormat, Object... aArgs)
  {
    if (aFormat == null)
    {
      return LIB_NULL;
    }
    // Without arguments the format is returned unparsed, so "100%" stays as it is. With arguments,
    // a mismatch throws IllegalFormatException.
    if (aArgs == null || aArgs.length == 0)
    {
      return aFormat;
    }
    return String.format(aFormat, aArgs);
  }

  // ------------------------------------------------------------------ class names

  /** Simple name of the class (without its package); "null" for a null class. */
  public static String getClasseName(Class<?> aClass)
  {
    if (aClass == null)
    {
      return LIB_NULL;
    }
    String wName = aClass.getName();
    int wPos = wName.lastIndexOf('.');
    // "a.b.C" gives "C". A nested class keeps its "Outer$Inner" form.
    return (wPos > -1) ? wName.substring(wPos + 1) : wName;
  }

  /** Class name and hash code of the object: "Name_hashcode". */
  public static String getClasseNameAndCode(Object aObject)
  {
    if (aObject == null)
    {
      return LIB_NULL;
    }
    return getClasseName(aObject.getClass()) + '_' + aObject.hashCode();
  }

  // ------------------------------------------------------------------ building, padding

  /** A string of aLen times aChar (empty when aLen <= 0). */
  public static String buildStringFromChar(char aChar, int aLen)
  {
    if (aLen <= 0)
    {
      return "";
    }
    char[] wChars = new char[aLen];
    java.util.Arrays.fill(wChars, aChar);
    return new String(wChars);
  }

  /** A string of aNb times aString. */
  public static String buildStringFromString(String aString, int aNb)
  {
    if (aString == null || aNb <= 0)
    {
      return "";
    }
    StringBuilder wSB = new StringBuilder(aString.length() * aNb);
    for (int wI = 0; wI < aNb; wI++)
    {
      wSB.append(aString);
    }
    return wSB.toString();
  }

  /** The number written with leading zeros up to aLen digits (a minus sign comes first). */
  public static String padNumString(long aValue, int aLen)
  {
    // The sign is not counted in aLen and longer numbers are never cut: (-42, 4) gives "-0042" and
    // (12345, 3) gives "12345".
    String wDigits = String.valueOf(Math.abs(aValue));
    StringBuilder wSB = new StringBuilder(aLen + 1);
    if (aValue < 0)
    {
      wSB.append('-');
    }
    for (int wI = wDigits.length(); wI < aLen; wI++)
    {
      wSB.append('0');
    }
    return wSB.append(wDigits).toString();
  }

  public static String padNumString(int aValue, int aLen)
  {
    return padNumString((long) aValue, aLen);
  }

  /** The string padded with spaces on its right up to aLen chars (never cut). */
  public static String alignStringToLeft(String aString, int aLen)
  {
    return addAlignStringToLeftInSB(new StringBuilder(Math.max(aLen, 16)), aString, aLen).toString();
  }

  /** The string padded with spaces on its left up to aLen chars (never cut). */
  public static String alignStringToRight(String aString, int aLen)
  {
    String wStr = (aString == null) ? LIB_NULL : aString;
    // A string longer than aLen gives a negative count, hence no padding and no cut.
    return buildStringFromChar(' ', aLen - wStr.length()) + wStr;
  }

  public static StringBuilder addAlignStringToLeftInSB(StringBuilder aSB, String aString, int aLen)
  {
    String wStr = (aString == null) ? LIB_NULL : aString;
    aSB.append(wStr);
    for (int wI = wStr.length(); wI < aLen; wI++)
    {
      aSB.append(' ');
    }
    return aSB;
  }

  // ------------------------------------------------------------------ cleaning

  /** Removes the white spaces and control chars at the end of the string. */
  public static String stripRightWhiteAndControl(String aString)
  {
    if (aString == null)
    {
      return null;
    }
    int wEnd = aString.length();
    // "<= ' '" catches the control chars 0 to 31 and the space. isWhitespace adds the other
    // Unicode white space, but DEL (127) is kept.
    while (wEnd > 0 && (aString.charAt(wEnd - 1) <= ' ' || Character.isWhitespace(aString.charAt(wEnd - 1))))
    {
      wEnd--;
    }
    return aString.substring(0, wEnd);
  }

  /** Removes the white spaces and control chars at the start of the string. */
  public static String cleanStartOfString(String aString)
  {
    if (aString == null)
    {
      return null;
    }
    int wStart = 0;
    int wMax = aString.length();
    while (wStart < wMax && (aString.charAt(wStart) <= ' ' || Character.isWhitespace(aString.charAt(wStart))))
    {
      wStart++;
    }
    return aString.substring(wStart);
  }

  /** The list of strings as an array (for a command line). */
  public static String[] tabulizeStringVector(List<String> aList)
  {
    if (aList == null)
    {
      return new String[0];
    }
    return aList.toArray(new String[aList.size()]);
  }

  public static boolean isCharPonctuation(char aChar)
  {
    return PONCTUATION.indexOf(aChar) > -1;
  }

  public static boolean isCharSigne(char aChar)
  {
    return SIGNES.indexOf(aChar) > -1;
  }

  // ------------------------------------------------------------------ time

  private static String formatTime(String aPattern, long aTime)
  {
    // A new SimpleDateFormat is made on each call because the class is not thread-safe. The
    // default time zone and locale apply.
    return new SimpleDateFormat(aPattern).format(new Date(aTime));
  }

  /** Now, formatted with the SimpleDateFormat pattern. */
  public static String getTimeStringFormated(String aPattern)
  {
    return formatTime(aPattern, System.currentTimeMillis());
  }

  /** The time (ms) formatted with the SimpleDateFormat pattern. */
  public static String time2StringFormated(long aTime, String aPattern)
  {
    return formatTime(aPattern, aTime);
  }

  /** Today as "AAAAMMJJ". */
  public static String getValueTimeStringAAAAMMJJ()
  {
    return formatTime(FORMAT_AAAAMMJJ, System.currentTimeMillis());
  }

  /** Now as "JJ/MM/AAAA HH:MM:SS". */
  public static String getTimeStringJJMMAAAAHHMMSS()
  {
    return timeToStringJJMMAAAAHHMMSS(System.currentTimeMillis());
  }

  /** The time (ms) as "AAAA-MM-JJ HH:MM:SS". */
  public static String timeToStringAAAAMMJJHHMMSS(long aTime)
  {
    return formatTime(FORMAT_AAAAMMJJHHMMSS, aTime);
  }

  /** The date of the time (ms) as "JJ/MM/AAAA". */
  public static String time2StringJJMMAAAA(long aTime)
  {
    return formatTime("dd/MM/yyyy", aTime);
  }

  /** The time of day of the time (ms) as "HH:MM:SS". */
  public static String time2StringHHMMSS(long aTime)
  {
    return formatTime("HH:mm:ss", aTime);
  }

  /**
   * The minutes, seconds and milliseconds of a time or a duration (ms) as "MM:SS.mmm" (a
   * duration of an hour or more keeps only its minutes within the hour).
   */
  public static String time2StringMMSSmmm(long aTime)
  {
    // Math.abs prints a negative duration as positive. Hours are dropped: 3723456 ms gives
    // "02:03.456".
    long wTime = Math.abs(aTime);
    return padNumString((wTime / 60000) % 60, 2) + ':' + padNumString((wTime / 1000) % 60, 2) + '.'
        + padNumString(wTime % 1000, 3);
  }

  /** The time (ms) as "JJ/MM/AAAA HH:MM:SS". */
  public static String timeToStringJJMMAAAAHHMMSS(long aTime)
  {
    return formatTime(FORMAT_JJMMAAAAHHMMSS, aTime);
  }

  /**
   * Reads a local time from its digits (any separators are skipped): year, month, day, then
   * hour, minute, second and millisecond when aNbDigits asks them.
   */
  private static long stringTimeToLong(String aTime, int aNbDigits) throws CFacilitiesException
  {
    StringBuilder wDigits = new StringBuilder(aNbDigits);
    if (aTime != null)
    {
      for (int wI = 0; wI < aTime.length(); wI++)
      {
        // Every non-digit is dropped, so separators never matter but each field needs its full
        // width. A month or day written with one digit makes the count wrong and is rejected.
        if (Character.isDigit(aTime.charAt(wI)))
        {
          wDigits.append(aTime.charAt(wI));
        }
      }
    }
    // A null time gives 0 digits and is rejected here too.
    if (wDigits.length() != aNbDigits)
    {
      throw new CFacilitiesException(CFacilitiesException.BAD_DATE_FILTER,
          sprintf("Bad time [%s]: %d digits expected", aTime, aNbDigits));
    }
    String wD = wDigits.toString();
    Calendar wCal = Calendar.getInstance();
    // clear() zeroes the fields that are not set below (time, milliseconds) instead of leaving the
    // current ones.
    wCal.clear();
    // Non-lenient: a month 13 or a day 32 is not rolled over but fails in getTimeInMillis, caught
    // below.
    wCal.setLenient(false);
    // Calendar months start at 0, hence the -1.
    wCal.set(Integer.parseInt(wD.substring(0, 4)), Integer.parseInt(wD.substring(4, 6)) - 1,
        Integer.parseInt(wD.substring(6, 8)));
    if (aNbDigits >= 14)
    {
      wCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(wD.substring(8, 10)));
      wCal.set(Calendar.MINUTE, Integer.parseInt(wD.substring(10, 12)));
      wCal.set(Calendar.SECOND, Integer.parseInt(wD.substring(12, 14)));
    }
    if (aNbDigits >= 17)
    {
      wCal.set(Calendar.MILLISECOND, Integer.parseInt(wD.substring(14, 17)));
    }
    try
    {
      // The strict validation happens here, not in set(), so this call must stay inside the try.
      return wCal.getTimeInMillis();
    }
    catch (IllegalArgumentException e)
    {
      throw new CFacilitiesException(CFacilitiesException.BAD_DATE_FILTER,
          sprintf("Bad time [%s]: %s", aTime, e.getMessage()));
    }
  }

  /** "AAAAMMJJ" (or "AAAA-MM-JJ") to a time in ms. */
  public static long stringTimeAAAAmmjjToLong(String aTime) throws CFacilitiesException
  {
    return stringTimeToLong(aTime, 8);
  }

  /** "AAAAMMJJHHMMSS" (or "AAAA-MM-JJ HH:MM:SS") to a time in ms. */
  public static long stringTimeAAAAmmjjhhmmssToLong(String aTime) throws CFacilitiesException
  {
    return stringTimeToLong(aTime, 14);
  }

  /** "AAAAMMJJHHMMSSmmm" (or "AAAA-MM-JJ HH:MM:SS.mmm") to a time in ms. */
  public static long stringTimeAAAAmmjjhhmmssmmmToLong(String aTime) throws CFacilitiesException
  {
    return stringTimeToLong(aTime, 17);
  }
}
