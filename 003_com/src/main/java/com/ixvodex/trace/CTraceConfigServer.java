/*
 * Holds one trace server's output settings on top of the sized config element it extends: a
 * folder, a file-name model, a separator for merged ids and a memo-trame file path. getFileName
 * joins the folder to a name built from the model. In that name each '$'-delimited keyword token
 * becomes the file id or a field of the current time, and any other token is copied as it is.
 * setPath and setModel must run before getFileName, which reads both fields directly.
 */
package com.ixvodex.trace;

import java.util.Calendar;
import java.util.StringTokenizer;


public class CTraceConfigServer extends CTraceConfigElementSized
{
    private String pPath=null;

    private String pNameModel=null;

    private String pMultipleFileSeparator=null;
    
    private String pMemoTrameFilePath=null;


    public CTraceConfigServer(String aId, String aComment)
    {
        super(aId, aComment);
    }


    public void setPath(String aPath)
    {
        pPath=aPath;
    }

    public String getPath()
    {
        return(pPath);
    }

    public void setMemoTrameFilePath(String aMemoTrameFilePath)
    {
        pMemoTrameFilePath = aMemoTrameFilePath;
    }

    public String getMemoTrameFilePath()
    {
        return(pMemoTrameFilePath);
    }


    public void setModel(String aNameModel)
    {
        pNameModel=aNameModel;
    }

    public String getModel()
    {
        return(pNameModel);
    }


    public void setSeparator(String aMultipleFileSeparator)
    {
        pMultipleFileSeparator=aMultipleFileSeparator;
    }

    public String getSeparator()
    {
        return(pMultipleFileSeparator);
    }

    /**
     * Adds the platform file separator only when the path does not already end with one, so "logs"
     * and "logs/" give the same result; the path must be set and non-empty since its last
     * character is read.
     */
    public String getFileName(String aFileID)
    {
        StringBuilder wSB=new StringBuilder();
        wSB.append(pPath);
        final char wFileSep=System.getProperty("file.separator").charAt(0);
        if (pPath.charAt(pPath.length()-1)!=wFileSep) wSB.append(wFileSep);
        wSB.append(buildFileName(aFileID));
        return wSB.toString();
    }

    /**
     * With a suffix, returns id, separator and suffix joined, e.g. "srv1", "_" and "b" give
     * "srv1_b"; a null suffix returns the id unchanged.
     */
    public String getMergerId(String aFileId, String aSuffix)
    {
        if (aSuffix!=null)
        {
            StringBuilder wFileId=new StringBuilder(aFileId);
            wFileId.append(getSeparator());
            wFileId.append(aSuffix);
            aFileId=wFileId.toString();
        }
        return aFileId;
    }

    private String buildFileName(final String aFileID)
    {
        final Calendar    wCalendar=Calendar.getInstance();
        final StringBuilder    wSB=new StringBuilder();
        // StringTokenizer treats a run of '$' as one delimiter and yields no empty tokens, so
        // "log_$FILEID$$HOUR$.txt" with id "a" at 9 o'clock gives tokens "log_", "a", "09", ".txt"
        // and the name "log_a09.txt". One Calendar per call keeps every time field from the same
        // moment.
        final StringTokenizer wST=new StringTokenizer(pNameModel,"$");
        while (wST.hasMoreTokens())
        {
            final String wS=wST.nextToken();
            if ((wS==null)||(wS.length()<=0)) continue;
            final String wData=getData(wS,aFileID,wCalendar);
            if (wData!=null)
                wSB.append(wData);
            else
                wSB.append(wS);
        }
        return wSB.toString();
    }

    private String getData(final String aToken, final String aFileID, final Calendar aCalendar)
    {
        if (aToken.equals("FILEID")) return aFileID;
        else
        if (aToken.equals("YEAR")) return formatNum(aCalendar.get(Calendar.YEAR),4);
        else
        if (aToken.equals("MONTH")) return formatNum(aCalendar.get(Calendar.MONTH)+1,2);
        else
        if (aToken.equals("DAY")) return formatNum(aCalendar.get(Calendar.DAY_OF_MONTH),2);
        else
        if (aToken.equals("HOUR")) return formatNum(aCalendar.get(Calendar.HOUR_OF_DAY),2);
        else
        if (aToken.equals("MIN")) return formatNum(aCalendar.get(Calendar.MINUTE),2);
        else
        if (aToken.equals("SEC")) return formatNum(aCalendar.get(Calendar.SECOND),2);
        else return null;
    }

    /**
     * Pads with zeros, then keeps the last aLong digits: 7 at width 2 gives "07", and a value
     * longer than the width loses its leading digits.
     */
    private String formatNum(final int aValue, final int aLong)
    {
        String wResult=String.valueOf(aValue);
        if (wResult.length()<aLong) wResult="0000000000"+wResult;
        if (wResult.length()>aLong) wResult=wResult.substring(wResult.length()-aLong);
        return wResult;
    }


    public String toString()
    {
        StringBuilder wSB=new StringBuilder();
        wSB.append(super.toString());
        wSB.append("Path=["+pPath+"],");
        wSB.append("NameModel=["+pNameModel+"],");
        wSB.append("MemoTrameFilePath=["+pMemoTrameFilePath+"],");
        return wSB.toString();
    }
}
