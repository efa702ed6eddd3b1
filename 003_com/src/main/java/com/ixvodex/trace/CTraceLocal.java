/*
 * Tracer that writes formatted lines to standard output and/or a local file, each output switched
 * on or off at run time. The constructor fixes the file path, either as given or under the temp
 * folder. Every trace overload ends in trace(Object,int,String), which builds
 * "level|.Class(hash)<tab>text", prints it and appends it to the file with a date prefix. File
 * helpers catch every exception and report it to the delegate tracer at level 0 or to standard
 * output, so I/O errors never escape. The delegate serves only for those reports and for getLevel,
 * and the level and module filters accept everything.
 */
package com.ixvodex.trace;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTraceCli;
import com.ixvodex.tracecli.ITracer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.Calendar;


public class CTraceLocal implements ITracer
{
   public   static final int       FILEDEF_FULL_PATH   = 1;
   public   static final int       FILEDEF_FILE_NAME   = 2;
   public   static final int       FILEDEF_FILE_ID     = 3;

   private  static final String    FILE_NAME            = "TraceLocal";

   /**
    * Path separator and temp folder come from CTraceUtil; pSeparator also splits pFilePath in
    * getFolderPath and getFileName.
    */
   private  char                   pSeparator          ;
   private  String                 pTempPath           ;
   private  String                 pFilePath           ;
   private  boolean                pTraceSysOutOn      ;

   public  static final boolean    SYSOUT_ON             =   true;
   public  static final boolean    SYSOUT_OFF            =   false;

   private  boolean                pTraceFileOn        ;

   public  static final boolean    FILE_ON              =   true;
   public  static final boolean    FILE_OFF             =   false;

   /**
    * Delegate used only for error reports and getLevel; when null, errors go to standard output.
    */
   private      ITracer            pTracer             ;



   /**
    * FILEDEF_FULL_PATH takes aFileDef as the path itself; the other kinds place a name under the
    * temp folder, see buildFullPath.
    */
   public CTraceLocal(boolean aTraceSysOutOn, boolean aTraceFileOn, int aKind, String aFileDef, ITracer aTracer)
   {
      pTraceSysOutOn=aTraceSysOutOn;
      pTraceFileOn=aTraceFileOn;

      pTracer=aTracer;

      pSeparator= CTraceUtil.getSeparator();
      pTempPath=CTraceUtil.getTempPath();

      if (aKind==FILEDEF_FULL_PATH) pFilePath=aFileDef;
      else                          pFilePath=buildFullPath(aKind, aFileDef);
   }


   /**
    * Both outputs start off, so nothing is written until traceFileOn or traceSysOutOn is called;
    * the file name is generated from the id.
    */
   public CTraceLocal(String aFileId, ITracer aTracer)
   {
      this(SYSOUT_OFF,FILE_OFF, FILEDEF_FILE_ID, aFileId, aTracer);
   }


   public CTraceLocal(String aFileId)
   {
      this(aFileId, null);
   }

   public String getContent()
   {      
      return getFileDataString(getFilePath());
   }

   /**
    * Splits on the last separator: "/tmp/_x.txt" gives folder "/tmp" and name "_x.txt". With no
    * separator both return null, and a path ending in one gives a null name.
    */
   public String getFolderPath()
   {
      String wFilePath=getFilePath();

      int wPos=wFilePath.lastIndexOf(pSeparator);
      if (wPos==-1) return null;
      else return wFilePath.substring(0, wPos);
   }

   public String getFileName()
   {
      String wFilePath=getFilePath();

      int wPos=wFilePath.lastIndexOf(pSeparator);
      if (wPos==-1) return null;
      if ((wPos+1)>=wFilePath.length()) return null;
      else return wFilePath.substring(wPos+1);
   }

   public String getFilePath()
   {
      return pFilePath;
   }

   /**
    * Prefixes the name with an underscore: temp "/tmp", separator '/' and id "abc" give
    * "/tmp/_TraceLocal_abc_<millis>.txt". The millisecond stamp keeps two files for the same id
    * apart unless both are created in the same millisecond.
    */
   private String buildFullPath(int aKind, String aFileDef)
   {
      StringBuilder wSB=new StringBuilder(64);

      wSB.append(pTempPath);
      wSB.append(pSeparator);

      wSB.append('_');

      if (aKind==FILEDEF_FILE_NAME)
         wSB.append(aFileDef);
      else
         wSB.append(buildFileName(aFileDef));

      return wSB.toString();
  }

  private String buildFileName(final String aFileID)
  {
     final StringBuilder wSB=new StringBuilder(32);

     wSB.append(FILE_NAME);
     wSB.append('_');
     wSB.append(aFileID);
     wSB.append('_');

     wSB.append(System.currentTimeMillis());
     wSB.append(".txt");

     return wSB.toString();
  }


   public void traceFileOn(boolean aTraceFileOn)
   {
      pTraceFileOn=aTraceFileOn;
   }


   public void traceFileOn()
   {
      traceFileOn(FILE_ON);
   }


   public void traceFileOff()
   {
      traceFileOn(FILE_OFF);
   }



   public boolean getTraceFileOn()
   {
      return pTraceFileOn;
   }



   public void traceSysOutOn(boolean aTraceSysOutOn)
   {
      pTraceSysOutOn=aTraceSysOutOn;
   }


   public void traceSysOutOn()
   {
      traceSysOutOn(SYSOUT_ON);
   }


   public void traceSysOutOff()
   {
      traceSysOutOn(SYSOUT_OFF);
   }


   public boolean  getTraceSysOutOn()
   {
      return pTraceSysOutOn;
   }


   public String  toStringDescr()
   {

      StringBuilder wSB    =   new     StringBuilder           (128);
                            wSB.append (" FilePath:[").append   (getFilePath())       .   append  (']');
                            wSB.append (" FileOn:[")  .append   (getTraceFileOn())    .   append  (']');
                            wSB.append (" SysOutOn:[").append   (getTraceSysOutOn())  .   append  (']');
      return wSB.toString();
   }


   /**
    * Throwable overloads trace at level 1, with the exception text from CException.eToString
    * appended to any given text.
    */
   public void trace(Object aObj, Throwable e)
   {
      trace(aObj, 1, CException.eToString(e));
   }


   public void trace(Object aObj, String aText, Throwable e)
   {
      trace(aObj, 1, aText + CException.eToString(e));
   }


   /**
    * The exception text is appended to the caller's builder itself, so the builder still holds
    * that text after the call.
    */
   public void trace(Object aObj, StringBuilder aText, Throwable e)
   {
      trace(aObj, 1, aText.append(CException.eToString(e)).toString());
   }


   public void trace(Object aObj, CTraceBuffer aText, Throwable e)
   {
      trace(aObj, 1, aText.append(CException.eToString(e)).toString());
   }


   public void trace(String str)
   {
      trace(null, 1, str);
   }


   public void trace(StringBuilder aBuff)
   {
      trace(null, 1, aBuff.toString());
   }


   public void trace(Object aObj, String str)
   {
      trace(aObj, 1, str);
   }


   public void trace(Object aObj, StringBuilder aBuff)
   {
      trace(aObj, 1, aBuff);
   }


    /**
     * Standard output gets the bare line; the file gets it prefixed by getDate() and '|', followed
     * by the line end written by appendLineInFile.
     */
    public void trace(Object aObj, int aLevel, String str)
    {
       String wText=buildText(aObj, aLevel, str);

       if (getTraceSysOutOn()) System.out.println(wText);
       if (getTraceFileOn())  appendLineStringInFile(pFilePath, prefixTextByDate(wText));
    }


   public void trace(Object aObj, int aLevel, StringBuilder aBuff)
   {
      trace(aObj, aLevel, aBuff.toString());
   }

   public void trace(Object aObj, int aLevel, CTraceBuffer aST)
   {
      trace(aObj, aLevel, aST.toString());
   }



   /**
    * Accepts every level, so the isTrace*On queries below all return true.
    */
   public boolean traceLevelFilter(int aLevel)
   {
      return true;
   }


   public boolean traceModuleFilter(String aModuleName)
   {
      return true;
   }


   /**
    * Holds the start time while running and the elapsed milliseconds after stopTimer; it is 0
    * before any start.
    */
   private boolean pTimerOn=false;
   private double  pTimer=0;

   /**
    * Returns the start time in ms, or -1 if already running, which leaves the first start in
    * place.
    */
   public double startTimer()
   {
      if (!pTimerOn)
      {
         pTimer=System.currentTimeMillis();
         pTimerOn=true;
         return pTimer;
      }
      else
         return (double)(-1);

   }

   /**
    * Returns elapsed ms, or -1 if not running; the result stays readable through getDuration.
    */
   public double stopTimer()
   {
      if (pTimerOn)
      {
         pTimer=System.currentTimeMillis()-pTimer;
         pTimerOn=false;
         return pTimer;
      }
      else
         return (double)(-1);

   }

   /**
    * -1 while the timer runs, otherwise the last elapsed time.
    */
   public double getDuration()
   {
      if (!pTimerOn)
         return pTimer;
      else
         return (double)(-1);
   }

   public int getLevel()
   {
      // The level of the delegate given to the constructor. Without one (the one-argument
      // constructor) it is 10, the highest, as this tracer filters no level.
      if (pTracer!=null)    return pTracer.getLevel();
      else                  return 10;
   }

   public boolean hasTraceCli()
   {
      return false;
   }

   public CTraceCli getTraceCli()
   {
      return null;
   }

   /**
    * Each asks traceLevelFilter for a fixed level, so all return true here.
    */
   public boolean isTraceBufferOn()
   {
      return  this.traceLevelFilter(10);
   }

   public boolean isTraceCallsOn()
   {
      return  this.traceLevelFilter(1);
   }

   public boolean isTraceDebugOn()
   {
      return  this.traceLevelFilter(9);
   }

   public boolean isTraceParametersOn()
   {
      return  this.traceLevelFilter(5);
   }

   /**
    * No buffer pool: each call gives a new buffer, and pushTraceBuffer discards what it gets.
    */
   public CTraceBuffer popTraceBuffer()
   {
      return new CTraceBuffer();
   }

   public void pushTraceBuffer(CTraceBuffer aTraceBuffer)
   {
   }



   /**
    * Writes the text raw, with no level, date or line end, file first and then standard output;
    * empty text writes nothing to the file.
    */
   public void addText(int aGravite, String atext)
   {
     if (getTraceFileOn())  appendDataStringInFile(pFilePath, atext);
     if (getTraceSysOutOn())System.out.print(atext);
   }


   /**
    * Deletes and recreates the file empty, via putFileData with no data.
    */
   public void clear()
   {
     putFileDataString(pFilePath, null);
   }

   private String buildText(Object aObject, int aGravite, String aLine)
   {
      String      wTextObj=buildTextObj(aObject);

      if (aLine==null) aLine="null";

      // Only the initial capacity; the builder grows if the level has more than one digit.
      int         wLen=2 + wTextObj.length() + 1 + aLine.length();

      StringBuilder wSB   =   new     StringBuilder             (wLen);

                            wSB.append  (aGravite);
                            wSB.append  ('|');
                            wSB.append  (wTextObj);
                            wSB.append  ('\t');
                            wSB.append  (aLine);

      return wSB.toString();
   }

   /**
    * Keeps the dot before the simple name: a com.x.Foo with hash 42 gives ".Foo(42)", and null
    * gives "(null)".
    */
   private String buildTextObj(Object aObject)
   {
      if (aObject==null) return "(null)";

      String wName=aObject.getClass().getName();

      int wPos=wName.lastIndexOf(".");
      if (wPos>-1) wName=wName.substring(wPos);


      StringBuilder wSB   =   new     StringBuilder           (wName.length()+8);
                            wSB.append  (wName);
                            wSB.append  ('(').append(aObject.hashCode()).append(')');

      return wSB.toString();
   }

   /**
    * Used only for file output, so standard output lines carry no date.
    */
   private String prefixTextByDate(String aText)
   {
      String      wDate=getDate();

      int         wLen =wDate.length() + 1     + aText.length();

      StringBuilder wSB   =   new     StringBuilder      (wLen);

                            wSB.append  (getDate());
                            wSB.append  ('|');
                            wSB.append  (aText);

      return wSB.toString();
   }


   /**
    * Decodes with the platform default charset; returns null when getFileData returns null, as
    * when the file can't be opened.
    */
   public String getFileDataString(String aFileName)
   {
      String wData=null;
      try
      {
         byte[] wBuffer = getFileData(aFileName);
         if(wBuffer!=null)
         {
            wData    = new String(wBuffer);
         }
      }
      catch (Exception e)
      {
         if (pTracer!=null)    pTracer.trace(this, 0, CException.eToString(e));
         else                 System.out.println(CException.eToString(e));
      }

      return wData;
   }

   /**
    * Sizes the buffer from available() and fills it with one read call; returns null if the file
    * can't be opened.
    */
   public byte[] getFileData(String aFileName)
   {
      byte[] wData=null;
      File wFichier = new File(aFileName);

      try
      {
         FileInputStream wFis=new  FileInputStream(wFichier);
         wData                =new  byte[wFis.available()];
         wFis.read(wData);
         wFis.close();
      }
      catch (Exception e)
      {
         if (pTracer!=null)    pTracer.trace(this, 0, CException.eToString(e));
         else                 System.out.println(CException.eToString(e));
      }

      return wData;
   }

   private void putFileDataString(String aFileName, String aBuffer)
   {
      try
      {
         byte[] wBuffer;

         wBuffer=null;

         if ((aBuffer!=null)&&(aBuffer.length()>0))    wBuffer=aBuffer.getBytes();

         putFileData(aFileName, wBuffer);
      }
      catch (Exception e)
      {
         if (pTracer!=null)    pTracer.trace(this, 0, CException.eToString(e));
         else                 System.out.println(CException.eToString(e));
      }
   }

   /**
    * Deletes any existing file first, then writes aBuffer when it has bytes, so null or empty data
    * leaves an empty file.
    */
   private void putFileData(String aFileName, byte[] aBuffer)
   {
     FileOutputStream wFOS;

      try
      {
         File wFileOut= new File(aFileName);
         if (wFileOut.exists()) wFileOut.delete();

         wFOS=new FileOutputStream(wFileOut);
         if ((aBuffer!=null)&&(aBuffer.length>0)) wFOS.write(aBuffer);

         wFOS.close();
      }

      catch (Exception e)
      {
         if (pTracer!=null)    pTracer.trace(this, 0, CException.eToString(e));
         else                 System.out.println(CException.eToString(e));
      }

   }

   /**
    * Converts with the platform default charset; empty text becomes null, which still yields a
    * line end.
    */
   private void appendLineStringInFile(String aFileName, String aBuffer)
   {
      try
      {
         byte[] wBuffer=null;

         if ((aBuffer!=null)&&(aBuffer.length()>0))  wBuffer=aBuffer.getBytes();

         appendLineInFile(aFileName, wBuffer);
      }

      catch (Exception e)
      {
         if (pTracer!=null)    pTracer.trace(this, 0, CException.eToString(e));
         else                 System.out.println(CException.eToString(e));
      }
   }

   /**
    * Line-end bytes, line feed (10) then carriage return (13), written in that order after each
    * line.
    */
   private final byte OA=(byte)10;
   private final byte OD=(byte)13;

   /**
    * Opens in "rw" mode, which creates a missing file, and seeks to its end before writing; the
    * line end is written even for null or empty data, giving a blank line.
    */
   public void appendLineInFile(String aFileName, byte[] aBuffer)
   {
     try
      {
         File              wFileOut = new File(aFileName);
         RandomAccessFile  wRAF     = new RandomAccessFile(wFileOut, "rw");

         wRAF.seek(wRAF.length());

         if ((aBuffer!=null)&&(aBuffer.length>0))  wRAF.write(aBuffer);

         wRAF.write(OA);
         wRAF.write(OD);

         wRAF.close();
      }

      catch (Exception e)
      {
         if (pTracer!=null)    pTracer.trace(this, 0, CException.eToString(e));
         else                 System.out.println(CException.eToString(e));
      }

   }

   private void appendDataStringInFile(String aFileName, String aBuffer)
   {
      try
      {
         byte[] wBuffer=null;

         if ((aBuffer!=null)&&(aBuffer.length()>0))  wBuffer=aBuffer.getBytes();

         appendDataInFile(aFileName, wBuffer);
      }

      catch (Exception e)
      {
         if (pTracer!=null)    pTracer.trace(this, 0, CException.eToString(e));
         else                 System.out.println(CException.eToString(e));
      }


   }

   /**
    * Like appendLineInFile but adds no line end, and does nothing at all for null or empty data.
    */
   public void appendDataInFile(String aFileName, byte[] aBuffer)
   {
      if ((aBuffer!=null)&&(aBuffer.length>0))
      {
         try
         {
            File              wFileOut = new File(aFileName);
            RandomAccessFile  wRAF     = new RandomAccessFile(wFileOut, "rw");

            wRAF.seek(wRAF.length());

            wRAF.write(aBuffer);

            wRAF.close();
         }

         catch (Exception e)
         {
            if (pTracer!=null)    pTracer.trace(this, 0, CException.eToString(e));
            else                 System.out.println(CException.eToString(e));
         }
      }
   }

     /**
      * Timestamp as YYYY/MM/DD_hh:mm:ss~mmm on a 24-hour clock; Calendar months start at 0, hence
      * the +1.
      */
     static  String getDate()
      {
         Calendar wRightNow  = Calendar.getInstance();
         StringBuilder wStrBuff= new StringBuilder();

         wStrBuff.append(stripNumString(wRightNow.get(Calendar.YEAR), 4));
         wStrBuff.append('/');
         wStrBuff.append(stripNumString(wRightNow.get(Calendar.MONTH)+1, 2));
         wStrBuff.append('/');
         wStrBuff.append(stripNumString(wRightNow.get(Calendar.DAY_OF_MONTH), 2));
         wStrBuff.append('_');
         wStrBuff.append(stripNumString(wRightNow.get(Calendar.HOUR_OF_DAY),2));
         wStrBuff.append(':');
         wStrBuff.append(stripNumString(wRightNow.get(Calendar.MINUTE),2));
         wStrBuff.append(':');
         wStrBuff.append(stripNumString(wRightNow.get(Calendar.SECOND),2));

         wStrBuff.append('~');
         wStrBuff.append(stripNumString(wRightNow.get(Calendar.MILLISECOND),3));

         return (wStrBuff.toString());
      }

     /**
      * Pads with zeros, then keeps the last aLong digits: 5 at width 3 gives "005".
      */
     static String stripNumString(int aValue, int aLong)
      {

         String wResult=String.valueOf(aValue);
         if (wResult.length()<aLong) wResult="0000000000".concat(wResult);
         if (wResult.length()>aLong) wResult=wResult.substring(wResult.length()-aLong);

         return(wResult);
      }
}
