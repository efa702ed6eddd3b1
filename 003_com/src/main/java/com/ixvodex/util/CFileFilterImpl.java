/*
 * Parses a filter string once, at construction, into up to four tests: a last-modified upper bound
 * ('<'), a lower bound ('>'), a name pattern and an extension pattern. accept then applies these
 * tests to each file. It counts the entries tested and accepted, and reports every result to an
 * optional display. The date tokens are cut out of the string first. The rest is split on its last
 * dot, and each part can be an exact value, a prefix "abc*", a suffix "*abc" or '!' for absent.
 * Any parse failure becomes a CFacilitiesException with BAD_NAME_FILTER.
 */
package com.ixvodex.util;

import java.io.File;

/**
 * 
 *  The '*' is symbolizing any number of instances of any character in the file name,
 *  including zero instances.
 *  A filename containing only one character '*', as "*" will therefore match all files.
 *  
 */
class CFileFilterImpl
{
  /**
   * NO_TEST marks a criterion that was never set, and that criterion passes every file.
   */
  private static final int NO_TEST = 0;
  private static final int TEST_STARTS = 1;
  private static final int TEST_EQUALS = 2;
  private static final int TEST_ENDS = 3;
  private static final int TEST_NOT = 4;
  private static final int TEST_DATE_LESS = 5;
  private static final int TEST_DATE_GREATER = 6;
  
  private IFileFilterDisplay pDisplay;
  /**
   * Running totals kept for the life of the instance. pNbFiles counts only non-directories, but
   * pNbAcceptedFiles also counts directories, so it can exceed pNbFiles.
   */
  private int pNbFiles = 0;
  private int pNbAcceptedFiles = 0;
  private String pMatchName = null;
  private int pMatchNameKindTest = NO_TEST;
  private String pMatchExt = null;
  private int pMatchExtKindTest = NO_TEST;
  /**
   * Bounds are in milliseconds from extractDate, compared with File.lastModified.
   */
  private long pMatchDateLess = 0;
  private int pMatchDateLessKindTest = NO_TEST;
  private long pMatchDateGreater = 0;
  private int pMatchDateGreaterKindTest = NO_TEST;
  
  CFileFilterImpl(String aFileFilter, IFileFilterDisplay aDisplay) throws CFacilitiesException
  {
    pDisplay = aDisplay;
    try
    {
      // Dates are removed before the name is parsed. A date written with dot separators would
      // otherwise give its dot to the extension split. "*.log <yyyyMMdd" leaves "*.log" for the
      // name step.
      aFileFilter = setFilterFileDateLess(aFileFilter.trim());
      aFileFilter = setFilterFileDateGreater(aFileFilter.trim());
      setFilterFileName(aFileFilter.trim());
    }
    catch (Exception e)
    {
      // A null filter also lands here, as a NullPointerException from trim.
      System.out.println(CException.eInString(e));
      throw new CFacilitiesException(CFacilitiesException.BAD_NAME_FILTER, e.getMessage());
    }
  }

  public boolean accept(File aFile)
  {
    boolean wAccept = true;
    // Directories skip every test and are always accepted.
    if (!aFile.isDirectory())
    {
      pNbFiles++;
      try
      {
        // Both comparisons are strict, so a file modified exactly at a bound is rejected.
        if (pMatchDateLessKindTest == TEST_DATE_LESS)
          wAccept = aFile.lastModified() < pMatchDateLess;
        if (wAccept)
        {
          if (pMatchDateGreaterKindTest == TEST_DATE_GREATER)
            wAccept = aFile.lastModified() > pMatchDateGreater;
          if (wAccept)
          {
            String wFileName = aFile.getName();
            // The last dot decides the split: "a.tar.gz" gives name "a.tar" and extension "gz".
            // ".profile" gives an empty name and extension "profile".
            int wPos = wFileName.lastIndexOf('.');
            boolean wHasExt = wPos > -1;
            // A '!' extension accepts only files whose names contain no dot.
            if (pMatchExtKindTest == TEST_NOT)
            {
              if (wHasExt)
                wAccept = false;
            }
            else if (pMatchExtKindTest != NO_TEST)
            {
              if (!wHasExt)
                wAccept = false;
              else
              {
                String wExt = wFileName.substring(wPos + 1);
                wAccept = doTest(wExt, pMatchExt, pMatchExtKindTest);
              }
            }
            if (wAccept)
            {
              String wName;
              if (!wHasExt)
                wName = wFileName;
              else
                wName = wFileName.substring(0, wPos);
              if (pMatchNameKindTest == TEST_NOT)
              {
                // A '!' name accepts only an empty name part, as in ".profile".
                if (wName.length() > 0)
                  wAccept = false;
              }
              else if (pMatchNameKindTest != NO_TEST)
                wAccept = doTest(wName, pMatchName, pMatchNameKindTest);
            }
          }
        }
      }
      catch (Exception e)
      {
        // A failure while reading the file or testing it rejects that file instead of propagating.
        wAccept = false;
      }
    }
    if (wAccept)
    {
      pNbAcceptedFiles++;
    }
    // Called for directories too, with the running totals.
    if(pDisplay != null)
      pDisplay.displayTestedFile(aFile, wAccept, pNbFiles, pNbAcceptedFiles);
    return wAccept;
  }
  
  private boolean doTest(String aName, String aMatch, int aKindtest)
  {
    switch (aKindtest)
    {
    case TEST_STARTS:
      return aName.startsWith(aMatch);
    case TEST_ENDS:
      return aName.endsWith(aMatch);
    // Also covers TEST_EQUALS.
    default:
      return aName.equals(aMatch);
    }
  }
  
  /*
   * Parse the aFileFilter
   * Could contains '<yyyyMMdd' or '<yyyyMMddhhmmss' or '<yyyyMMddhhmmssmmm'
   */
  private String setFilterFileDateLess(String aFilter) throws Exception
  {
    // Only the first '<' is used. Its date runs to the next space or to the end, and the token is
    // cut out of the returned string.
    int wPosLess = aFilter.indexOf('<');
    if(wPosLess == -1)
      return aFilter;
    String wDateFilter;
    int wPosSep = aFilter.indexOf(' ', wPosLess);
    if(wPosSep == -1)
    {
      wDateFilter = aFilter.substring(wPosLess + 1);
      aFilter = aFilter.substring(0, wPosLess);
    }
    else
    {
      wDateFilter = aFilter.substring(wPosLess + 1, wPosSep);
      aFilter = aFilter.substring(0, wPosLess).concat(aFilter.substring(wPosSep + 1));
    }
    pMatchDateLess = extractDate(wDateFilter);
    pMatchDateLessKindTest = TEST_DATE_LESS;
    return aFilter;
  }
  
  /*
   * Parse the aFileFilter
   * Could contains '>yyyyMMdd' or '>yyyyMMddhhmmss' or '>yyyyMMddhhmmssmmm'
   */
  private String setFilterFileDateGreater(String aFilter) throws Exception
  {
    // Same cutting as for '<', applied to the string left after that step.
    int wPosLess = aFilter.indexOf('>');
    if(wPosLess == -1)
      return aFilter;
    String wDateFilter;
    int wPosSep = aFilter.indexOf(' ', wPosLess);
    if(wPosSep == -1)
    {
      wDateFilter = aFilter.substring(wPosLess + 1);
      aFilter = aFilter.substring(0, wPosLess);
    }
    else
    {
      wDateFilter = aFilter.substring(wPosLess + 1, wPosSep);
      aFilter = aFilter.substring(0, wPosLess).concat(aFilter.substring(wPosSep + 1));
    }
    pMatchDateGreater = extractDate(wDateFilter);
    pMatchDateGreaterKindTest = TEST_DATE_GREATER;
    return aFilter;
  }
    
  /*
   * Parse the date contains in aFilter
   * Could contains 'yyyyMMdd' or 'yyyyMMddhhmmss' or 'yyyyMMddhhmmssmmm', with or without separators
   */
  private long extractDate(String aFilter) throws Exception
  {
    int wLen = aFilter.length();
    // The length picks the format. 8 or 10 means date only, 14 or 19 adds the time, and 17 or 23
    // adds milliseconds, the longer form of each pair allowing separators. Any other length
    // throws.
    switch(wLen)
    {
      case 8:
      case 10:
        return CStringFacilities.stringTimeAAAAmmjjToLong(aFilter);
      case 14:
      case 19:
        return CStringFacilities.stringTimeAAAAmmjjhhmmssToLong(aFilter);
      case 17:
      case 23:
        return CStringFacilities.stringTimeAAAAmmjjhhmmssmmmToLong(aFilter);
      default:
        throw new Exception("Wrong date format");
    }
  }
  
  private void setFilterFileName(String aFilter) throws Exception
  {
    // An empty remainder sets no name or extension test, so only the date bounds apply.
    if (aFilter.length() > 0)
    {
      int wPos = aFilter.lastIndexOf('.');
      if (wPos == -1)
        setFilterName(aFilter);
      else
      {
        // A filter starting with a dot, such as ".txt", sets only the extension. A trailing dot,
        // as in "abc.", passes an empty extension, and its charAt(0) throws.
        if (wPos > 0)
          setFilterName(aFilter.substring(0, wPos));
        setFilterExt(aFilter.substring(wPos + 1));
      }
    }
  }

  private void setFilterName(String aName) throws Exception
  {
    // A leading '!' ignores the rest of the part.
    if (aName.charAt(0) == '!')
    {
      pMatchName = null;
      pMatchNameKindTest = TEST_NOT;
    }
    else if (aName.charAt(0) == '*')
    {
      pMatchName = aName.substring(1);
      // A lone "*" leaves the kind at NO_TEST, so any name matches. "*abc" tests the suffix "abc".
      if (pMatchName.length() > 0)
        pMatchNameKindTest = TEST_ENDS;
    }
    else if (aName.charAt(aName.length() - 1) == '*')
    {
      pMatchName = aName.substring(0, aName.length() - 1);
      pMatchNameKindTest = TEST_STARTS;
    }
    else
    {
      pMatchName = aName;
      pMatchNameKindTest = TEST_EQUALS;
    }
  }

  private void setFilterExt(String aExt) throws Exception
  {
    // Same rules as setFilterName, applied to the extension.
    if (aExt.charAt(0) == '!')
    {
      pMatchExt = null;
      pMatchExtKindTest = TEST_NOT;
    }
    else if (aExt.charAt(0) == '*')
    {
      pMatchExt = aExt.substring(1);
      if (pMatchExt.length() > 0)
        pMatchExtKindTest = TEST_ENDS;
    }
    else if (aExt.charAt(aExt.length() - 1) == '*')
    {
      pMatchExt = aExt.substring(0, aExt.length() - 1);
      pMatchExtKindTest = TEST_STARTS;
    }
    else
    {
      pMatchExt = aExt;
      pMatchExtKindTest = TEST_EQUALS;
    }
  }

}
