/*
 * Writes trace lines to a timestamped text file, to standard output, or to a plugged-in
 * ITraceOutput, as either plain text or HTML. The constructors set the file id, root folder and
 * file path, and switch file output on. The file-based constructors also write an opening header
 * line. The add and trace methods build a string through buildLine, buildErr or buildText and pass
 * it to store, which routes it by the file and sysout flags. Once an ITraceOutput is set, writing,
 * reading, sizing, tailing and clearing all go to it instead of the file. The timer methods return
 * 0, the filters and is...On switches return true, and popTraceBuffer hands out a new buffer that
 * pushTraceBuffer drops.
 */
package com.ixvodex.util;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTraceCli;
import com.ixvodex.tracecli.ITracer;

import java.io.File;
import java.util.Calendar;

//===============================================================================================
public class CTraceFacility
    implements ITracer, ITraceOutput
{

    private static final String   DEFAULT_FILEID      = "";

    /**
     * Returned by getPrefixFileName; a subclass changes the file name prefix by overriding that
     * method, since controlFileId reads the prefix only through it.
     */
    protected static final String DEFAULT_FILENAME_PREFIX = "Trace";

    private static final String END_BOLD              = "</b>";
    private static final String END_FONT              = "</font> ";

    /**
     * Closes a line span or a text span; buildLine writes it at the start of each later line to
     * close the previous line's span.
     */
    public static final String   END_SPAN             = "</span>";

    private static final String EXT_TXT               = ".txt";

    public static final String HTML_CLASS_ERR         = "traceErr";
    public static final String HTML_CLASS_TEXT        = "traceText";

    private static final String  START_BOLD           = "<b>";
    private static final String  START_FONT_BLUE      = "<font color=\"blue\">";
    private static final String  START_FONT_GREEN     = "<font color=\"green\">";

    /**
     * Opens one clickable span per trace line; it stays open until the next buildLine call closes
     * it.
     */
    public static final String   START_SPAN_LINE      = "<span class=\"traceLine\" onclick=\"showText(this);\">";
    /**
     * Format string whose %s is filled with HTML_CLASS_TEXT or HTML_CLASS_ERR by buildStyledText.
     */
    public static final String   START_SPAN_TEXT      = "<span class=\"%s\">";
    /**
     * Padding source for formatNum and stripNumString, which prepend it and then trim to the
     * wanted width.
     */
    private static final String   TEN_ZEROS            = "0000000000";

    /**
     * Trace kind for the three-argument constructor; only TRACE_HTML turns HTML on, and any other
     * value gives plain text.
     */
    public static final int TRACE_HTML = 1;
    public static final int TRACE_TEXT = 0;

    /**
     * Matches the width of the text-mode line prefix: '|' plus the 23-character date plus '|'
     * makes 25, so indented detail and error text lines up under the message column.
     */
    private static final String   TWENTYFIVE_SPACES = "                         ";

//-----------------------------------------------------------------------------------------------
    static String getDate()
    {
      // Builds the per-line timestamp as YYYY/MM/DD_HH:MM:SS~mmm, always 23 characters because
      // each field is padded or trimmed to a fixed width; Calendar months are zero-based, hence
      // the +1.
      final Calendar wRightNow = Calendar.getInstance();
      final StringBuilder wSB = new StringBuilder(32);
      wSB.append(stripNumString(wRightNow.get(Calendar.YEAR)         , 4));
      wSB.append('/')                              ;
      wSB.append(stripNumString(wRightNow.get(Calendar.MONTH) + 1    , 2));
      wSB.append('/')                              ;
      wSB.append(stripNumString(wRightNow.get(Calendar.DATE)         , 2));
      wSB.append('_')                              ;
      wSB.append(stripNumString(wRightNow.get(Calendar.HOUR_OF_DAY)  , 2));
      wSB.append(':')                              ;
      wSB.append(stripNumString(wRightNow.get(Calendar.MINUTE)       , 2));
      wSB.append(':')                              ;
      wSB.append(stripNumString(wRightNow.get(Calendar.SECOND)       , 2));
      wSB.append('~')                              ;
      wSB.append(stripNumString(wRightNow.get(Calendar.MILLISECOND)  , 3));
      return wSB.toString();
    }


//-----------------------------------------------------------------------------------------------
    static String stripNumString(int aValue, int aLong)
    {
        // Pads by prepending ten zeros when shorter than aLong, then keeps only the last aLong
        // characters: 7 with width 2 becomes "00000000007" and then "07", and 12345 with width 3
        // becomes "345".
        String wResult = String.valueOf(aValue);
        int wLength    = wResult.length();
        if (wLength < aLong)
        {
          wResult = TEN_ZEROS.concat(wResult) ;
          // The length must be measured again after padding, because the trim below works on the
          // padded string.
          wLength = wResult.length()          ;
        }
        if (wLength > aLong)
        {
          wResult= wResult.substring(wLength-aLong);
        }
        return wResult;
    }

//------------------------------------------------------------------------------------------------
    private String         pFileId         = DEFAULT_FILEID ;
    /**
     * Full path of the current trace file; rebuilt by newFile and used by every file read, write,
     * tail and clear.
     */
    private String         pFilePath       = null           ;
    /**
     * Folder for trace files; the ITraceOutput constructor leaves it null, and getRootPath then
     * fills it with the temporary folder.
     */
    private String         pRootPath       = null           ;
    /**
     * Read by store; the public constructors switch it on.
     */
    private boolean        pTraceFileOn    = false          ;
    /**
     * Chooses HTML markup over plain text in buildLine, buildErr and buildText; traceHtmlOn can
     * change it later, which affects only lines built afterwards.
     */
    private boolean        pTraceHtml      = false          ;
    /**
     * When non-null, replaces the file for write, read, size, tail and clear.
     */
    private ITraceOutput   pTraceOutput    = null           ;
    /**
     * Read by store; starts off, so nothing reaches standard output until traceSysOutOn is called.
     */
    private boolean        pTraceSysOutOn  = false          ;

//-------------------------------------------------------------------------------------------------
    private CTraceFacility(int aTraceKind)
    {
      super();
      // Every public constructor chains here first, so the output form is fixed before any path is
      // built or any header line is written.
      pTraceHtml = aTraceKind==TRACE_HTML;
    }

//---------------------------------------------------------------------------------
    public CTraceFacility(ITraceOutput aTraceOutput)
    {
        // Output goes to aTraceOutput, yet a file path is still built from DEFAULT_FILEID and the
        // temporary folder; file writes use it if setTraceOutput(null) is called later. No header
        // line is written here.
        this(TRACE_TEXT);
        pTraceOutput = aTraceOutput;
        pFilePath    = buildFilePath();
        traceFileOn(true);

    }

//------------------------------------------------------------------------------------------------
    public CTraceFacility(String aFileId)
    {
      this(aFileId, null, TRACE_TEXT);
    }

//------------------------------------------------------------------------------------------------
    public CTraceFacility(String aFileId, String aRootPath)
    {
      this(aFileId, aRootPath, TRACE_TEXT);
    }

//------------------------------------------------------------------------------------------------
    public CTraceFacility(String aFileId, String aRootPath, int aTraceKind)
    {
      this(aTraceKind);
      // The order matters: the id and root must be set before buildFilePath, and the path before
      // initFile writes the header into it. controlFileId calls the overridable getPrefixFileName
      // during construction, so an override runs before any subclass field initialisers.
      pFileId   = controlFileId(aFileId)      ;
      pRootPath = controlFilePath(aRootPath)  ;
      pFilePath = buildFilePath()             ;
      traceFileOn(true);
      initFile();
    }


//------------------------------------------------------------------------------------------------
    public void addErr(String atext)
    {
        // Error text gets error styling and no timestamp, so in HTML it lands inside whatever line
        // span is still open.
        store(buildErr(atext));
    }

//------------------------------------------------------------------------------------------------
    public void addException(Exception aException)
    {
        // Both exception variants route through addErr. addThrowable passes '\n' to eInString, and
        // any newlines in the result become <br/> in HTML or separately indented lines in text
        // mode.
        addErr(CException.eInString(aException));
    }


//------------------------------------------------------------------------------------------------
    public void addLine(Object aObject, String aLine)
    {
        // Level -1 leaves out the level column in buildLine.
        store(buildLine(aObject, -1, aLine));
    }

//------------------------------------------------------------------------------------------------
    public void addText(String atext)
    {
        store(buildText(atext));
    }


//------------------------------------------------------------------------------------------------
    public void addThrowable(Throwable aThrowable)
    {
        addErr(CException.eInString(aThrowable, '\n'));
    }

//------------------------------------------------------------------------------------------------
    private String buildErr(String aText)
    {
      // Plain-text errors get the same 25-space indent as detail text. In HTML, newlines become
      // <br/> and the text is wrapped in a span of class traceErr.
      if (!pTraceHtml) return formatText(aText);
      aText = CXStringUtils.strReplaceAll(aText, "\n", "<br/>");
      return buildStyledText(aText, HTML_CLASS_ERR);
    }

//------------------------------------------------------------------------------------------------
    private String buildFileName(String aFileID)
    {
        // Names resolve only to the second: id "Trace_srv" gives Trace_srv_YYYY_MM_DD_HH-MM-SS.
        // Two newFile calls within the same second give the same name, so the second call appends
        // to the first file.
        final Calendar wCalendar = Calendar.getInstance();
        final StringBuilder wSB = new StringBuilder(64);
        wSB.append( aFileID) ;
        wSB.append('_')      ;
        wSB.append(formatNum(wCalendar.get(Calendar.YEAR)        , 4));
        wSB.append('_')      ;
        wSB.append(formatNum(wCalendar.get(Calendar.MONTH) + 1   , 2));
        wSB.append('_')      ;
        wSB.append(formatNum(wCalendar.get(Calendar.DAY_OF_MONTH), 2));
        wSB.append('_')      ;
        wSB.append(formatNum(wCalendar.get(Calendar.HOUR_OF_DAY) , 2));
        wSB.append('-')      ;
        wSB.append(formatNum(wCalendar.get(Calendar.MINUTE)      , 2));
        wSB.append('-')      ;
        wSB.append(formatNum(wCalendar.get(Calendar.SECOND)      , 2));
        return wSB.toString();
     }

//------------------------------------------------------------------------------------------------
    private String buildFilePath()
    {
      final StringBuilder wSB = new StringBuilder();
      wSB.append(getRootPath())              ;
      // Adds a separator only when the root lacks one; the root must be non-empty because its last
      // character is read unconditionally.
      if (wSB.charAt(wSB.length()-1) != File.separatorChar) wSB.append(File.separatorChar)       ;
      wSB.append(buildFileName(pFileId))     ;
      wSB.append(EXT_TXT)                    ;
      return wSB.toString();
    }

//------------------------------------------------------------------------------------------------
    private String buildLine(Object aObject, int aGravite, String aLine)
    {
       return buildLine(aObject, aGravite, aLine, false);
    }

//------------------------------------------------------------------------------------------------
    private String buildLine(Object aObject, int aGravite, String aLine, boolean aFirstLine)
    {
       final StringBuilder wSB = new StringBuilder(256);

       // In HTML each line closes the previous line's span before opening its own, so the spans
       // chain. The header from initFile passes aFirstLine true to skip that close, since no span
       // is open yet.
       if (pTraceHtml)
       {
           if (!aFirstLine) wSB.append(END_SPAN);
           wSB.append(START_SPAN_LINE);
           wSB.append(START_FONT_BLUE);
       }
       else
    	 wSB.append('|');

       wSB.append(getDate());

       if (pTraceHtml)
       {
           wSB.append(END_FONT);
           wSB.append(START_FONT_GREEN);
       }
       else
           wSB.append('|');

       // A negative level, such as the -1 passed by the add methods and the trace calls without a
       // level, leaves out the level column. A level of 0 or more is written, followed by a space
       // in HTML or '|' in text.
       if (aGravite>-1)
       {
           wSB.append(aGravite);
           if (pTraceHtml) wSB.append(' ');
           else wSB.append('|');
       }
       if (aObject != null)
       {
           // Keeps the simple class name with its leading dot, because substring starts at the dot
           // found, so an instance shows as ".CTraceFacility_" followed by its hash code.
           String wName = aObject.getClass().getName();
           final int wPos = wName.lastIndexOf('.');
           if (wPos > -1) wName = wName.substring(wPos);
           wSB.append(wName).append('_').append(aObject.hashCode());
       }
       // Text mode ends the prefix with a tab before the message; HTML closes the green font
       // instead.
       if (!pTraceHtml) wSB.append('\t');
       else wSB.append(END_FONT);


       // the part before the section sign is the header, the rest is written as detail text
       final int wPos = aLine.indexOf('\u00a7');
       if (wPos == -1)
           wSB.append(aLine);
       else
       {
         if (pTraceHtml) wSB.append(START_BOLD);
         wSB.append(aLine.substring(0, wPos));
         if (pTraceHtml) wSB.append(END_BOLD);
         // A section sign with nothing after it writes only the header. Otherwise the detail
         // follows on its own line, indented by formatText in text mode or as a traceText span in
         // HTML. "OPEN LOG§FilePath=..." writes "OPEN LOG" as the header and the path as the
         // detail.
         if (aLine.length() > wPos+1)
         {
           if (!pTraceHtml) wSB.append('\n');
           wSB.append(buildText(aLine.substring(wPos+1)));
         }
       }
       return wSB.toString();
    }

//------------------------------------------------------------------------------------------------
    private String buildStyledText(String aText, String aClassStyle)
    {
      final StringBuilder wSB = new StringBuilder(aText.length()+64);
      // Fills the %s of START_SPAN_TEXT, giving for example <span class="traceErr">.
      wSB.append(CStringFacilities.sprintf(START_SPAN_TEXT, aClassStyle));
      wSB.append(aText);
      wSB.append(END_SPAN);
      return wSB.toString();
    }

//------------------------------------------------------------------------------------------------
    private String buildText(String aText)
    {
        if (!pTraceHtml) return formatText(aText);
        return buildStyledText(aText, HTML_CLASS_TEXT);
    }

//------------------------------------------------------------------------------------------------
    @Override
	public void clear(int aSize)
    {
      // A size above zero keeps only the tail of that size by reading it and rewriting the file
      // with it; zero or a negative size empties the file. Failures are printed to standard
      // output, not thrown.
      if (pTraceOutput != null) pTraceOutput.clear(aSize);
      else
      {
        try
        {
          String wBuffer = "";
          if (aSize > 0) wBuffer = CFileFacilities.tailFileDataString(pFilePath, aSize);
          CFileFacilities.putFileData(pFilePath, wBuffer);
        }
        catch(Exception e)
        {
          System.out.println(CException.eInString(e));
        }
      }
    }

//-----------------------------------------------------------------------------------------------
    private String controlFileId(String aFileId)
    {
        final StringBuilder wSB = new StringBuilder();
        wSB.append(getPrefixFileName());
        // A null or empty id leaves just the prefix: "srv" gives "Trace_srv", and null gives
        // "Trace".
        if ((aFileId != null) && (aFileId.length() > 0))
           wSB.append('_').append(aFileId);
        return wSB.toString();
    }

//-----------------------------------------------------------------------------------------------
    private String controlFilePath(String aPath)
    {
      // A given folder goes through three steps: one trailing separator is stripped, the temporary
      // folder is prefixed if no separator remains anywhere, and the folder is created. "logs/"
      // becomes the temporary folder plus "/logs" on a '/' system. If addFolder fails, the
      // temporary folder is used instead.
      if ((aPath == null) || (aPath.length()==0)) return COsFacilities.getTempPath();
      aPath = controlPathSuffix(aPath, File.separatorChar);
      aPath = controlPathPrefix(aPath, File.separatorChar);
      if (!CFileFacilities.addFolder(aPath)) return COsFacilities.getTempPath();
      return aPath;
    }


//-----------------------------------------------------------------------------------------------
    private String controlPathPrefix(String aPath, char aSeparator)
    {
      // Only a path with no separator at all is placed under the temporary folder; "a/b" is kept
      // as given.
      final int wPos = aPath.indexOf(aSeparator);
      if (wPos == -1)
      {
        return new StringBuilder(COsFacilities.getTempPath()).append(aSeparator).append(aPath).toString();
      }
      return aPath;
    }

//-----------------------------------------------------------------------------------------------
    private String controlPathSuffix(String aPath, char aSeparator)
    {
      final int wIdxLastChar = aPath.length()-1;
      // Runs only after the empty check in controlFilePath, so the path has at least one
      // character; at most one trailing separator is removed.
      if (aPath.charAt(wIdxLastChar)==aSeparator) return aPath.substring(0, wIdxLastChar);
      return aPath;
    }

//-----------------------------------------------------------------------------------------------
    private String formatNum(int aValue, int aLong)
    {
        // Same pad-and-trim as stripNumString: month 3 with width 2 becomes "03", and 2 digits of
        // padding are kept out of the 11 characters built.
        String wResult = String.valueOf(aValue);
        if (wResult.length() < aLong)
          wResult = new StringBuilder(20).append(TEN_ZEROS).append(wResult).toString();
        if (wResult.length()>aLong)
          wResult= wResult.substring(wResult.length()-aLong);
        return wResult;
    }

//-----------------------------------------------------------------------------------------------
    private String formatText(String aText)
    {
        // Prefixes every line with 25 spaces, and a text without a newline comes back as one
        // indented line. "a\nb" gives the indented "a", a newline, then the indented "b". Empty
        // lines between two newlines stay as lines holding only the indent.
        int wPos = aText.indexOf('\n');
        if (wPos == -1) return TWENTYFIVE_SPACES + aText;
        int wPosStart = 0;
        final StringBuilder wSB = new StringBuilder(aText.length()+512);
        while (wPos != -1)
        {
          // The newline goes only between lines, so the result never starts with '\n'.
          if (wPosStart > 0)
            wSB.append('\n');
          wSB.append(TWENTYFIVE_SPACES).append(aText.substring(wPosStart,wPos));
          wPosStart = wPos + 1;
          wPos = aText.indexOf('\n', wPosStart);
        }
        // Text after the last newline is the final line; when the text ends in '\n' nothing more
        // is added.
        if (wPosStart<aText.length())
        wSB.append('\n').append(TWENTYFIVE_SPACES).append(aText.substring(wPosStart));
        return wSB.toString();
     }


//-----------------------------------------------------------------------------------------------
    @Override
	public double getDuration()
    {
      return 0;
    }

//-----------------------------------------------------------------------------------------------
    @Override
	public boolean hasTraceCli()
    {
      return false;
    }

//-----------------------------------------------------------------------------------------------
    @Override
	public CTraceCli getTraceCli()
    {
      return null;
    }

//-----------------------------------------------------------------------------------------------
    public String getFilePath()
    {
      return pFilePath;
    }

//-----------------------------------------------------------------------------------------------
    protected String getPrefixFileName()
    {
      return DEFAULT_FILENAME_PREFIX;
    }

//------------------------------------------------------------------------------------------------
    @Override
	public int getLevel()
    {
        return 10;
    }

//------------------------------------------------------------------------------------------------
    private String getRootPath()
    {
        // Falls back lazily to the temporary folder. Only the ITraceOutput constructor relies on
        // this, because the other constructors set pRootPath through controlFilePath first.
        if (pRootPath==null) pRootPath = COsFacilities.getTempPath();
        return pRootPath;
    }

//------------------------------------------------------------------------------------------------
    public boolean getTraceFileOn()
    {
        return pTraceFileOn;
    }

//------------------------------------------------------------------------------------------------
    public boolean getTraceSysOutOn()
    {
        return pTraceSysOutOn;
    }

//-----------------------------------------------------------------------------------------------
    protected void initFile()
    {
      // "OPEN LOG" before the section sign becomes the header, and the path description becomes
      // the detail. The line goes through writeIntFile directly, so it is written even when file
      // output is off and never goes to standard output.
      final StringBuilder wSB = new StringBuilder(256).append("OPEN LOG\u00a7");
      CStringFacilities.addInStringDescr(wSB, "FilePath", pFilePath);
      writeIntFile(buildLine(this, -1, wSB.toString(), true));
    }

//------------------------------------------------------------------------------------------------
    public void newFile()
    {
      // Points later writes at a fresh timestamped file and writes its header there; the previous
      // file is left as it is.
      pFilePath = buildFilePath();
      initFile();
    }

//------------------------------------------------------------------------------------------------
    @Override
	public CTraceBuffer popTraceBuffer()
    {
      // Hands out a new buffer on every call, and pushTraceBuffer drops it, so the pop-and-push
      // pattern callers use simply lets the buffer be collected.
      return new CTraceBuffer(256);
    }

//------------------------------------------------------------------------------------------------
    @Override
	public void pushTraceBuffer(CTraceBuffer aStringBuilder)
    {
    }

//------------------------------------------------------------------------------------------------
    @Override
	public String read()
    {
      // Errors come back as the exception text instead of being thrown, so a caller cannot tell
      // file content from a failure message; tail behaves the same way.
      if (pTraceOutput != null) return pTraceOutput.read();
      try
      {
        return CFileFacilities.getFileDataString(pFilePath);
      }
      catch(Exception e)
      {
        return CException.eInString(e);
      }
    }


//---------------------------------------------------------------------------------
    public void setTraceOutput(ITraceOutput aTraceOutput)
    {
      pTraceOutput = aTraceOutput;
    }


//------------------------------------------------------------------------------------------------
    @Override
	public long size()
    {
      // Returns -1 when the file size cannot be read.
      if (pTraceOutput != null) return pTraceOutput.size();
      try
      {
        return CFileFacilities.getFileSize(pFilePath);
      }
      catch(Exception e)
      {
        return -1;
      }
    }

//---------------------------------------------------------------------------------
    @Override
	public double startTimer()
    {
      return 0;
    }

//---------------------------------------------------------------------------------
    @Override
	public double stopTimer()
    {
      return 0;
    }


//---------------------------------------------------------------------------------
    public void store(String aBuffer)
    {
      // Both outputs may receive the same string; with both flags off, the string is dropped.
      if (getTraceFileOn())   writeIntFile(aBuffer);
      if (getTraceSysOutOn()) writeSysOut(aBuffer);
    }
//---------------------------------------------------------------------------------
    @Override
	public String tail(int aSize)
    {
      if (pTraceOutput != null) return pTraceOutput.tail(aSize);
      try
      {
        return CFileFacilities.tailFileDataString(pFilePath, aSize);
      }
      catch(Exception e)
      {
        return CException.eInString(e);
      }
    }
//---------------------------------------------------------------------------------
    @Override
	public String toString()
    {
      return toStringDescr();
    }

//---------------------------------------------------------------------------------
    public String toStringDescr()
    {
      final StringBuilder wSB = new StringBuilder(256);
      CStringFacilities.addInStringDescr(wSB, "FilePath", pFilePath);
      // Calls size(), so building this description reads the file or queries the plugged-in
      // output.
      CStringFacilities.addInStringDescr(wSB, "Size", size());
      CStringFacilities.addInStringDescr(wSB, "TraceSysOutOn", pTraceSysOutOn);
      CStringFacilities.addInStringDescr(wSB, "TraceFileOn", pTraceFileOn);
      return wSB.toString();
    }

//---------------------------------------------------------------------------------
     @Override
	public void trace(Object aObj, CTraceBuffer aTB, Throwable e)
    {
         // Appends the exception text to the caller's buffer, so the buffer is changed, then
         // writes the result as error text. None of the Throwable variants writes the object
         // argument.
         store(buildErr(aTB.append(CException.eInString(e)).toString()));
    }

//---------------------------------------------------------------------------------
     @Override
	public void trace(Object aObj, int aLevel, CTraceBuffer aST)
     {
     }

//---------------------------------------------------------------------------------
     @Override
	public void trace(Object aObj, int aLevel, String aS)
     {
         // The level reaches buildLine unfiltered, since traceLevelFilter accepts every level.
         store(buildLine(aObj, aLevel, aS));
     }
//---------------------------------------------------------------------------------
     @Override
	public void trace(Object aObj, int aLevel, StringBuilder aSB)
     {
         store(buildLine(aObj, aLevel, aSB.toString()));
     }

//---------------------------------------------------------------------------------
     @Override
	public void trace(Object aObj, String aS)
     {
         store(buildLine(aObj, -1, aS));
     }

//---------------------------------------------------------------------------------
     @Override
	public void trace(Object aObj, String aS, Throwable e)
     {
         store(buildErr(aS + CException.eInString(e)));
     }
//---------------------------------------------------------------------------------
     @Override
	public void trace(Object aObj, StringBuilder aSB)
     {
         store(buildLine(aObj, -1, aSB.toString()));
     }

//---------------------------------------------------------------------------------
     @Override
	public void trace(Object aObj, StringBuilder aSB, Throwable e)
     {
         store(buildErr(aSB.append(CException.eInString(e)).toString()));
     }

//---------------------------------------------------------------------------------
     @Override
	public void trace(Object aObj, Throwable e)
     {
         store(buildErr(CException.eInString(e)));
     }

//---------------------------------------------------------------------------------
     @Override
	public void trace(String aS)
     {
         // With no object, the line has no class-and-hash column.
         store(buildLine(null, -1, aS));
     }

  //---------------------------------------------------------------------------------
     @Override
	public void trace(StringBuilder aSB)
     {
    	 store(buildLine(null, -1, aSB.toString()));
     }

//---------------------------------------------------------------------------------
    public void traceFileOff()
    {
      traceFileOn(false);
    }

//---------------------------------------------------------------------------------
    public void traceFileOn()
    {
      traceFileOn(true);
    }

//---------------------------------------------------------------------------------
    public void traceFileOn(boolean aTraceFileOn)
    {
      // Gates only store; write and initFile reach writeIntFile whatever this flag holds.
      pTraceFileOn = aTraceFileOn;
    }
//---------------------------------------------------------------------------------
    public void traceHtmlOn()
    {
      traceHtmlOn(true);
    }
//---------------------------------------------------------------------------------
    public void traceHtmlOn(boolean aTraceHtml)
    {
      pTraceHtml = aTraceHtml;
    }

//---------------------------------------------------------------------------------
    @Override
	public boolean isTraceBufferOn()
    {
      return true;
    }

    //---------------------------------------------------------------------------------
    @Override
    public boolean isTraceCallsOn()
    {
      return true;
    }

    //---------------------------------------------------------------------------------
    @Override
    public boolean isTraceDebugOn()
    {
      return true;
    }

//---------------------------------------------------------------------------------
   @Override
   public boolean isTraceParametersOn()
   {
     return true;
   }

//---------------------------------------------------------------------------------
    @Override
	public boolean traceLevelFilter(int aLevel)
    {
      return true;
    }

//-----------------------------------------------------------------------------------------------
    @Override
    public boolean traceModuleFilter(String  aModuleName)
    {
      return true;
    }


//---------------------------------------------------------------------------------
    public void traceSysOutOff()
    {
      traceSysOutOn(false);
    }

//---------------------------------------------------------------------------------
    public void traceSysOutOn()
    {
      traceSysOutOn(true);
    }

//---------------------------------------------------------------------------------
    public void traceSysOutOn(boolean aTraceSysOutOn)
    {
      pTraceSysOutOn = aTraceSysOutOn;
    }

//---------------------------------------------------------------------------------
    @Override
	public void write(String aBuffer)
    {
      // Bypasses store and its flags, so the text always reaches the output or the file.
      writeIntFile(aBuffer);
    }

//---------------------------------------------------------------------------------
    private void writeIntFile(String aBuffer)
    {
        // A plugged-in output takes precedence. A failing file write is not propagated: its
        // throwable's text is appended to the same file, and if that also fails, it is printed to
        // standard output.
        if (pTraceOutput != null) pTraceOutput.write(aBuffer);
        else
        {
          try
          {
            CFileFacilities.appendFileDataString(pFilePath, aBuffer);
          }
          catch(Throwable e)
          {
              writeThrowableInFile(e);
          }
        }
    }

//---------------------------------------------------------------------------------
    private void writeSysOut(String aBuffer)
    {
      System.out.println(aBuffer);
    }

//---------------------------------------------------------------------------------
    private void writeThrowableInFile(Throwable aThrowable)
    {
      try
      {
        CFileFacilities.appendFileData(pFilePath, CException.eInString(aThrowable).getBytes());
      }
      catch (Exception e)
      {
        writeSysOut(CException.eInString(aThrowable));
      }
    }

//==================================================================================
}
