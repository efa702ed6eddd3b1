/*
 * Writes log lines to standard output as a timestamp, a padded caller label, the " | " separator
 * and the text. logline adds up the widths printed by logWhen and logFrom. logTextMultiLine uses
 * that sum to indent each line after the first by that many spaces and repeat the separator, so
 * continuation text lines up under the first line.
 */
package com.zenvonor.x3.shared.bundles;

import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXStringUtils;

import java.util.StringTokenizer;

public class CLogUtil
  {
  private static final int    FROM_SIZE_MAX = 23;
  private static final String LINE_DELIM    = "\n";
  private static final String PREFIX_PATTERN= "DDD-hh:mm:ss.SSS ";
  private static final String SEP           = " | ";

  // -------------------------------------------------------------------------------------------------------------------
  // to log on console
  private static int logFrom(Object aFrom)
    {
    // A Class argument is labelled by its simple name; any other object gets its class's simple
    // name, an underscore and its hashCode, which tells instances apart.
    boolean wIsClass= aFrom instanceof Class;
    Class<?> wClass = !wIsClass ? aFrom.getClass() : (Class<?>) aFrom;
    String wFrom= wClass.getSimpleName();

    if(!wIsClass)
      {
      StringBuilder wSB= new StringBuilder(32);
      wSB.append(wFrom);
      wSB.append('_');
      wSB.append(aFrom.hashCode());
      wFrom= wSB.toString();
      }
    wFrom= CStringFacilities.alignStringToLeft(wFrom,FROM_SIZE_MAX);
    System.out.print(wFrom);
    return wFrom.length();
    }

  // --
  public static void logline(Object aFrom, String aText)
    {
    int wPrefixSize=0;
    wPrefixSize+= logWhen();
    wPrefixSize+= logFrom(aFrom);
    // The separator's width is left out of wPrefixSize because logTextMultiLine prints the
    // separator again after the space prefix.
    logSeparator();
    logText(aText,wPrefixSize);
    }

  // --
  private static int logSeparator()
    {
    System.out.print(SEP);
    return SEP.length();
    }

  // --
  private static int logText(String aText,int wPrefixSize)
    {
    if(aText==null || aText.indexOf('\n')<=-1)
      { 
      aText= CXStringUtils.strFullTrim(aText);
      System.out.println(aText);
      return aText.length();
      }
    return logTextMultiLine(aText,wPrefixSize);
    }

  // --
  private static int logTextMultiLine(String aText,int wPrefixSize)
    {
    String wPrefix= CStringFacilities.buildStringFromChar(' ',wPrefixSize);

    // StringTokenizer never yields empty tokens, so blank lines in the text are dropped from the
    // output.
    StringTokenizer wST= new StringTokenizer(aText,LINE_DELIM);
    int wLineSizeMax= 0;
    if(wST.hasMoreTokens())
      {
      String wLine= wST.nextToken();
      wLine       = CXStringUtils.strFullTrimKeepingFrefixSpaces(wLine);
      int wLineSize= wLine.length();
      System.out.println(wLine);
      wLineSizeMax= wLineSize;

      while(wST.hasMoreTokens())
        {
        wLine       = wST.nextToken();
        wLine       = CXStringUtils.strFullTrimKeepingFrefixSpaces(wLine);
        wLineSize   = wLine.length();

        if(wLineSize>wLineSizeMax) wLineSizeMax= wLineSize;

        System.out.print(wPrefix);
        logSeparator();
        System.out.println(wLine);
        }
      }
    // Returns the longest trimmed line length, prefixes not counted; logText passes it back, but
    // logline ignores it.
    return wLineSizeMax;
    }

  // --
  private static int logWhen()
    {
    String wWhen  = CStringFacilities.getTimeStringFormated(PREFIX_PATTERN);
    System.out.print(wWhen);
    return wWhen.length();
    }

  }
