package com.ixvodex.util;

/**
 * Generic formatted log, Html or simple text output.
 */
public class CFormatedLog extends CTraceFacility implements IFormatedLog
{

  public static final int LOG_HTML = 1;
  public static final int LOG_TEXT = 0;

  protected static final String DEFAULT_LOGNAME_PREFIX = "Log";

  /**
   * @param aFileId Directory name and file name prefix.
   */
  public CFormatedLog(String aFileId)
  {
    super(aFileId);
    // The parent facility turns the log file on as well.
    traceFileOn();
  }
  
  /**
   * @param aFileId Directory name and file name prefix.
   * @param aRootPath root Path
   */
  public CFormatedLog(String aFileId, String aRootPath)
  {
    super(aFileId, aRootPath);
    traceFileOn();
  }
  
  /**
   * @param aFileId Directory name and file name prefix.
   * @param aRootPath root Path
   * @param aLogKind LOG_HTML or LOG_TEXT output
   */
  public CFormatedLog(String aFileId, String aRootPath, int aLogKind)
  {
    super(aFileId, aRootPath, aLogKind);
    traceFileOn();
  }
  
  @Override
  protected String getPrefixFileName()
  {
    // Every log file name starts with "Log" unless a subclass overrides this.
    return DEFAULT_LOGNAME_PREFIX;
  }
  
  @Override
  public void logDescr(String aId, boolean aValue) 
  {
    addText(CStringFacilities.toStringDescr(aId, aValue));
  }

  @Override
  public void logDescr(String aId, int aValue) 
  {
    addText(CStringFacilities.toStringDescr(aId, aValue));
  }

  @Override
  public void logDescr(String aId, long aValue)
  {
    addText(CStringFacilities.toStringDescr(aId, aValue));
  }

  @Override
  public void logDescr(String aId, String aValue) 
  {
    addText(CStringFacilities.toStringDescr(aId, aValue));
  }
  
  @Override
  public void logErr(Object aWho, String aLine, String e)
  {
    // The locating line is written before the error, so the error reads below its context.
    addLine(aWho, aLine);
    addErr(e);
  }

  @Override
  public void logErr(Object aWho, String aLine, Throwable e)
  {
    addLine(aWho, aLine);
    addThrowable(e);
  }
  
  @Override
  public void logErr(String e)
  {
    addErr(e);
  }
  
  @Override
  public void logErr(Throwable e)
  {
    addThrowable(e);
  }

  @Override
  public void logLine(Object aWho, String aLine)
  {
    addLine(aWho, aLine);
  }
 
  @Override
  public void logLine(Object aWho, String aLine, String aText)
  {
    addLine(aWho, aLine);
    addText(aText);
  }
  
  @Override
  public void logLine(Object aWho, String aLine, Throwable e)
  {
    addLine(aWho, aLine);
    addThrowable(e);
  }

  @Override
  public void logText(String aText)
  {
    addText(aText);
  }
  
  @Override
  public void logText(String aFormat, Object... aArgs)
  {
    // Format and arguments follow String.format; a mismatch throws before anything is written.
    logText(String.format(aFormat,aArgs));
  }

  @Override
  public void logTitle(Object aWho, String aTitle)
  {
    logLine(aWho, (aTitle == null ? "" : aTitle) + '\u00a7');
  }

}
