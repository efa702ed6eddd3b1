package com.ixvodex.trace;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Date;

// **************************************************************************
// class CTraceMergerFile
/**
 * Merger Trace to save file
 */
public class CTraceMergerFile extends CTraceMerger
{
	private boolean				pSaved		= false;
	private String				pFilePath	= null;
	private String				pFileName	= null;
	private File				pTraceFile	= null;
	private java.io.PrintWriter	pPrintWriter= null;
	// ---------------------------------
	public CTraceMergerFile (	CTraceSrvMain aTraceSrvMain,
								String aMergerId,
								String aFileId,
								CTraceConfig aTraceConfig
	)
	{
		super (aMergerId);

    	CTraceConfigServer	wConfigServer	= aTraceConfig.getTraceConfigServer();
    	CTraceConfigFile	wConfigFile		= aTraceConfig.getTraceConfigFile(aFileId);
    	// Paths stay null unless the server config exists, saving is enabled there and the file
    	// config is found.
    	if ((wConfigServer!=null) && (wConfigFile!=null) && (wConfigServer.getSaved()))
    	{
        	pSaved		= wConfigFile.getSaved();
        	pFilePath	= wConfigServer.getPath();
        	pFileName	= wConfigServer.getFileName(aMergerId);
    	}

    	// Trace
    	if (aTraceSrvMain.getTracer().traceLevelFilter(1) )
    	{
	    	StringBuilder wSB =  new StringBuilder();
			wSB.append(".<init>\tbegin");
	    	wSB.append(" id=[").append(aMergerId).append(']');
	    	wSB.append(" FileName=[").append(pFileName).append(']');
	    						 
	    	// Trace
	    	aTraceSrvMain.getTracer().trace(this, 1, wSB.toString());
    	}
	}

	// ---------------------------------
	/**
	 * Open the merger (open the file)
	 * @param aId
	 */
	protected void open(String aId)
	{
		// Any failure, including null paths, is swallowed and leaves the writer null, which makes
		// every flush a no-op.
		if (!pSaved)
		{
			return;
		}
		try
		{
			addFolder(pFilePath);
			pTraceFile		= new File(pFileName);
			pPrintWriter	= new PrintWriter (new FileOutputStream(pTraceFile) );
		}
		catch ( Exception e )
		{

		}
	}

	// ---------------------------------
	/**
	 * Close the merger (close the file)
	 */
	protected void close()
	{
		// With a writer that never opened, close() throws a NullPointerException that the catch
		// hides.
		try
		{
			pPrintWriter.close();
			pPrintWriter	= null;
			pTraceFile		= null;
		}
		catch ( Exception e )
		{

		}
	}

	// ---------------------------------
	/**
	 * Flush the Trace line
	 * <p>
	 * Trace line
	 * @param aLine
	 */
	protected void flushLine(CTraceLine aLine)
	{
		if (pPrintWriter!=null)
		{
			// The newline comes before each line rather than after it, so text from flushText
			// continues the last line.
			pPrintWriter.print('\n');
			pPrintWriter.print(buildText(aLine));
			pPrintWriter.flush();
		}
	}

	// ---------------------------------
	/**
	 * Flush the Trace text
	 * @param aLine CTraceLine Trace line
	 */
	protected void flushText(CTraceLine aLine)
	{
		if (pPrintWriter!=null)
		{
			// No flush here, unlike flushLine; the text reaches the file with the next line or on
			// close.
			pPrintWriter.print(buildText(aLine));
		}
	}

	public String getFileName() {
		 return pFileName;
	 }

	 public String getFilePath() {
		 return pFilePath;
	 }

	 // ---------------------------------
	/**
	 * String Info
	 */
	public String toString()
	{
		StringBuilder wSB =  new StringBuilder();
		wSB.append(super.toString());
		wSB.append("pSaved=[").append(pSaved).append("],");
		wSB.append("pFileName=[").append(pFileName).append("],");
		if (pTraceFile!=null)
		{
			wSB.append("File=[").append(pTraceFile.toString()).append("],");
		}

		return wSB.toString();
	}

	// ---------------------------------
	/**
	 * Return true if the folder alreday exist.
	 * @param aPath Directory Name.
	 * @return true if the folder alreday exist.
	 */
	private boolean isFolderExist(String aPath)
	{
		return isFileExist(aPath);
	}

	// ---------------------------------
	/**
	 * Return true if the file alreday exist.
	 * @param aPath File Name (full path).
	 * @return true if the file alreday exist.
	 */
	private boolean isFileExist(String aPath)
	{
		try
		{
			File wFileOut = new File(aPath);
			return wFileOut.exists();
		}
		catch(SecurityException e)
		{
			return false;
		}
	}

	// ---------------------------------
	/**
	 * Add Folder.
	 * @param aPath the Folder path
	 */
	private void addFolder( String aPath )
	{
		try
		{
			// mkdirs() creates missing parent folders too; its result is ignored.
			if (! isFolderExist(aPath) )	// file exists ?
			{
				File wFileOut = new File(aPath);
				wFileOut.mkdirs();
			}
		}
		catch( SecurityException e )
		{
			; // ignore the exception
		}
	}

	/**
	 * Prepends the unpadded hour of day, e.g. "9:05:07:042" next to "14:05:07:042".
	 */
	protected String formatTraceTime(long aTime) {
		Calendar wRightNow = Calendar.getInstance();
		wRightNow.setTime(new Date(aTime));
		StringBuilder wSB =  new StringBuilder();
		wSB.append(wRightNow.get(Calendar.HOUR_OF_DAY));
		wSB.append(':');
		wSB.append(super.formatTraceTime(aTime));
		return wSB.toString();
	}
	// ---------------------------------
	/**
	 * All fields as text
	 * @return All fields as text
	 */
	public String toStringDescr()
	{
		StringBuilder wSB =  new StringBuilder(128);
		wSB.append(super.toStringDescr());
		CTraceUtil.addInStringDescr(wSB ,"FilePath",pFilePath);
		return wSB.toString();
	}

} // End of 'CTraceMergerFile'
