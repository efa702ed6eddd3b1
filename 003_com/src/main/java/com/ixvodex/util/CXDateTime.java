package com.ixvodex.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date and time as strings (AAAA=year, MM=month, JJ=day; HH, MM, SS), for now or for a time
 * in ms, with an optional separator.
 */
public class CXDateTime
{
  private static String format(String aPattern, long aTime)
  {
    // A new SimpleDateFormat for each call, so no instance is shared between threads; it uses the
    // JVM's default time zone.
    return new SimpleDateFormat(aPattern).format(new Date(aTime));
  }

  private static String sep(char aSep)
  {
    // A zero char means no separator. Any other is quoted so the pattern takes it as literal text:
    // ':' gives "HH':'mm':'ss".
    return (aSep == 0) ? "" : "'" + aSep + "'";
  }

  /** "AAAAMMJJ" of now. */
  public static String time2StrAAAAMMJJ()
  {
    return format("yyyyMMdd", System.currentTimeMillis());
  }

  /** "JJ<sep>MM<sep>AAAA" of now. */
  public static String time2StrJJMMAAAA(char aSep)
  {
    return format("dd" + sep(aSep) + "MM" + sep(aSep) + "yyyy", System.currentTimeMillis());
  }

  /** "HHMMSS" of now. */
  public static String time2StrHHMMSS()
  {
    return format("HHmmss", System.currentTimeMillis());
  }

  /** "HH<sep>MM<sep>SS" of now. */
  public static String time2StrHHMMSS(char aSep)
  {
    return format("HH" + sep(aSep) + "mm" + sep(aSep) + "ss", System.currentTimeMillis());
  }

  /** "AAAAMMJJHHMMSS" of now. */
  public static String time2StrAAAAMMJJHHMMSS()
  {
    return time2StrAAAAMMJJHHMMSS(System.currentTimeMillis());
  }

  /** "AAAAMMJJHHMMSS" of the time in ms. */
  public static String time2StrAAAAMMJJHHMMSS(long aTime)
  {
    return format("yyyyMMddHHmmss", aTime);
  }
}
