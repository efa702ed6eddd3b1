/*
 * Writes a text log file into a directory and opens it lazily. Every write goes through canLog,
 * which calls logOpen, so the first write chooses the file name, prunes old files and writes a
 * header block. The constructor fixes the prefix and the file count, which selects either one
 * fixed file or timestamped files rotated by cleanFileList. Each line carries the milliseconds
 * since construction and the indentation kept by the logBeginStep and logEndStep pair. The write
 * paths catch and drop any Throwable, and a failed open disables the log for good by dropping the
 * directory.
 */
package com.ixvodex.util;

import java.io.File;
import java.util.Iterator;
import java.util.Stack;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

public class CXLog implements IXLog
{
	protected static final String LOG_EXT = "log";
	protected static final String LOG_FILEEXT = ".log";
	private static final String LOG_INDENT = "  ";
	/**
	 * Marks a log with one fixed file name and no '_' after the prefix; getNbMaxFiles reports this
	 * mode as 1.
	 */
	private static final int NO_SUFFIX = -1;
	protected static final char CHAR_TITLE = '*';
	protected static final char SEP_PREF = '_';
	protected static final int HEADER_LINE = 6;
	protected static final String TAG_LOG = "log";
	protected static final String ATTR_ID = "id";
	protected static final String TAG_PATH = "filepath";
	protected static final String TAG_ENABLED = "enabled";
	protected static final String TAG_NBMAXFILES = "nbmaxfiles";
	//--
	protected static final String STR_TITLE = CXStringUtils.strFromChar(CHAR_TITLE,100);
	
		
	
	public static StringBuilder addDescrInSB(StringBuilder aSB,String aId,boolean aValue)
	{
		return(addDescrInSB(aSB,aId,String.valueOf(aValue)));
	}

	
	public static StringBuilder addDescrInSB(StringBuilder aSB,String aId,int aValue)
	{
		return(addDescrInSB(aSB,aId,String.valueOf(aValue)));
	}

	

	public static StringBuilder addDescrInSB(StringBuilder aSB,String aId,long aValue)
	{
		return(addDescrInSB(aSB,aId,String.valueOf(aValue)));
	}


	/**
	 * Appends id=[value] to aSB and returns the same builder so calls can chain; e.g. id "Count"
	 * with value 3 gives Count=[3]. The typed overloads above convert their value with
	 * String.valueOf first.
	 */
	public static StringBuilder addDescrInSB(StringBuilder aSB,String aId,String aValue)
	{
		aSB.append(aId);
		aSB.append('=');
		aSB.append('[');
		aSB.append(aValue);
		aSB.append(']');

		return(aSB);
	}

	
	
	/**
	 * Null when the given directory is absent or after a failed open; while it is null, logOpen
	 * never opens anything.
	 */
	private CXFileDir pDir = null;
	private boolean pEnabled = true;
	private CXFileText pFile = null;
	private String pFilePrefix = null;
	/**
	 * Indent written after each time header; it starts as one space and grows or shrinks by two
	 * characters per step.
	 */
	private StringBuilder pIndentStr = new StringBuilder(" ");
	private int pNbMaxFiles = 0;
	private Stack<String> pStackIndent = new Stack<String>();
	/**
	 * Reference instant for the elapsed milliseconds printed at the start of every log line.
	 */
	private long pStartTime = System.currentTimeMillis();
	
	public CXLog(CXFileDir aDir,String aFileName)
	{
		this(aDir,aFileName,NO_SUFFIX);
	}

	
	/**
	 * aNbMaxFiles is NO_SUFFIX for one plain file, otherwise the number of files to keep, and any
	 * other value adds '_' to the prefix. E.g. with prefix "app", NO_SUFFIX gives app.log, 1 gives
	 * app_debug.log, and 5 gives app_ followed by a timestamp.
	 */
	public CXLog(CXFileDir aDir,String aFilePrefix,int aNbMaxFiles)
	{
		super();
		//-- Init
		pNbMaxFiles = aNbMaxFiles;
		//-- Le dir
		pDir = aDir;
		if (pDir != null)
		{
			if (!pDir.exists())
			{
				// A missing directory is treated like none, so canLog stays false and nothing is
				// written.
				pDir = null;
			}
		}
		//-- Le file
		pFilePrefix = aFilePrefix;
		if ((pFilePrefix == null) || (pFilePrefix.length() == 0))
		{
			// Without a prefix, the runtime class name passed through strRightBack at '.' is used,
			// so a subclass gets a default of its own.
			pFilePrefix = CXStringUtils.strRightBack(this.getClass().getName(),'.');
		}
		//-- On normalise le nom : on assure le separateur en fin de prefix S'il y a un suffix
		if (pNbMaxFiles != NO_SUFFIX)
		{
			pFilePrefix = pFilePrefix + SEP_PREF;
		}
	}

	
	
	/**
	 * Builds the header block written once right after opening: file path, file count, date and
	 * time, then the Java context from CXJvmUtils. It needs pFile to be set already.
	 */
	private String buildFirstLogLine()
	{
		StringBuilder wSB = new StringBuilder(512);
		
		
		wSB.append("Open log -----------------------------------------------------------------------\n");
		//--
		addDescrInSB(wSB,CXStringUtils.strAdjustRight("File",12,' '),pFile.getAbsolutePath());
		wSB.append('\n');
		addDescrInSB(wSB,CXStringUtils.strAdjustRight("NbMaxFiles",12,' '),String.valueOf(getNbMaxFiles()));
		wSB.append('\n');
		addDescrInSB(wSB,CXStringUtils.strAdjustRight("DateTime",12,' '),CXDateTime.time2StrJJMMAAAA('/') + " - " + CXDateTime.time2StrHHMMSS(':'));
		wSB.append('\n');
		wSB.append('\n');
		wSB.append("Java context:\n");
		//--
		CXJvmUtils.appendJavaContextInSB(wSB);
		//--
		wSB.append('\n');
		wSB.append("--------------------------------------------------------------------------------");
		//---
		return(wSB.toString());
	}


	/**
	 * With one file, the fixed name is reused at each open. Otherwise suffixes 0, 1, 2 and so on
	 * are tried on the current timestamp until a name that does not exist is found, so an existing
	 * file is never reused.
	 */
	protected CXFileText calculateFile() throws java.lang.Exception
	{
		CXFileText wRes = null;
		//--
		if (getNbMaxFiles() == 1)
		{
			wRes = new CXFileText(pDir.getAbsolutePath(),getFileName());
		}
		else
		{
			//-- On va rechercher le premier fichier qui n'existe pas!!
			int wI = 0;
			// The loop ends only at a free name, and getFileName is evaluated again on each pass.
			while (wRes == null) 
			{
				wRes = new CXFileText(pDir.getAbsolutePath(),getFileName(wI++));
				if (wRes.exists())
				{
					wRes = null;
				}
			}
		}
		//---
		return(wRes);
	}


	/**
	 * Has a side effect: when the log is enabled and not yet open, it calls logOpen, so every
	 * write first tries to open the file.
	 */
	public boolean canLog()
	{
		return (pEnabled && logOpen());
	}

	
	/**
	 * Deletes the oldest files first until fewer than the maximum remain, which leaves room for
	 * the file about to be created. E.g. a maximum of 3 with 5 matching files deletes 3 and leaves
	 * 2.
	 */
	protected void cleanFileList() throws java.lang.Exception
	{
		CXSortListFiles wFileLst = getFileList();
		//--
		if (wFileLst.size() >= getNbMaxFiles())
		{
			wFileLst.sortByDateAsc();
			//--
			while (wFileLst.size() >= getNbMaxFiles()) 
			{
				CXFileText wFile = (CXFileText) wFileLst.remove(0);
				wFile.delete();
			}
		}
	}


	/**
	 * Keeps only the .log text files of the directory whose names start with the prefix; an empty
	 * prefix accepts every one.
	 */
	protected CXSortListFiles getFileList() throws java.lang.Exception
	{
		CXSortListFiles wLst = pDir.scanAllTextFiles(LOG_EXT,false);
		CXSortListFiles wRes = new CXSortListFiles();
		//--
		Iterator<File> wIt = wLst.iterator();
		while (wIt.hasNext()) 
		{
			CXFileText wF = (CXFileText)wIt.next();
			//--
			if (pFilePrefix.length() == 0)
			{
				wRes.add(wF);
			}
			else
			{
				if (wF.getName().startsWith(pFilePrefix))
				{
					wRes.add(wF);
				}
			}
		}
		//--
		return(wRes);
	}


	/**
	 * Fixed name for single-file mode: the prefix plus .log when there is no suffix, otherwise the
	 * prefix, which then ends with '_', plus debug.log.
	 */
	protected String getFileName()
	{
		if (noSuffixe())
		{
			return(pFilePrefix + LOG_FILEEXT);
		}
		else
		{
			return(pFilePrefix + "debug" + LOG_FILEEXT);
		}
	}

	
	/**
	 * Timestamped name: the prefix, the date, '_', the time, then '_' and n only when n is not 0,
	 * then .log.
	 */
	protected String getFileName(int aSuffixe)
	{
		String wSuffixe = (aSuffixe == 0) ? "" : "_"+aSuffixe;
		return(pFilePrefix + CXDateTime.time2StrAAAAMMJJ() + '_' + CXDateTime.time2StrHHMMSS() + wSuffixe + LOG_FILEEXT);
	}


	public int getNbMaxFiles()
	{
		return((pNbMaxFiles == NO_SUFFIX) ? 1 : pNbMaxFiles);
	}

	
	public boolean isOpen()
	{
		return(pFile != null);
	}


	/**
	 * Adds a log element under aElmt holding the id taken from the prefix, the path, the enabled
	 * flag and the file count; it returns null if building fails. The call to canLog here may open
	 * the file.
	 */
	public Element logAppendInfo(Element aElmt)
	{
		Element wElmtRoot = null;
		try
		{
			wElmtRoot = CXDomUtils.appendChildElmt(aElmt,TAG_LOG);
			wElmtRoot.setAttribute(ATTR_ID,CXStringUtils.strLeftBack(pFilePrefix,SEP_PREF));
			//--
			CXDomUtils.appendTextChildElmt(wElmtRoot,TAG_PATH,(pFile == null) ? "" : pFile.getAbsolutePath());
			CXDomUtils.appendTextChildElmt(wElmtRoot,TAG_ENABLED,CXStringUtils.boolToYesNo(canLog()));
			CXDomUtils.appendTextChildElmt(wElmtRoot,TAG_NBMAXFILES,Integer.toString(getNbMaxFiles()));
		}
		catch(Throwable e)
		{
		}
		//--
		return(wElmtRoot);
	}

	
	/**
	 * Writes the Begin line before indenting, so it lines up with the enclosing step.
	 */
	public void logBeginStep(String aStep)
	{
		logWrite("Begin " + aStep);
		//--
		pStackIndent.push(aStep);
		pIndentStr.append(LOG_INDENT);
	}


	/**
	 * CLOSE LOG is written while the file is still open. pFile is cleared even if closing fails,
	 * so a later write opens a file again; in multi-file mode that file is a new timestamped one.
	 */
	public void logClose()
	{
		try
		{
			if (isOpen())
			{
				logWrite("CLOSE LOG");
				pFile.close();
			}
		}
		catch(Throwable e)
		{
		}
		pFile = null;
	}
	
	
	/**
	 * Unindents before writing, so the End line lines up with its Begin; with no step pending it
	 * writes "End ??". Only as much indent as exists is removed, so a stray end on the initial
	 * single space leaves an empty indent.
	 */
	public String logEndStep()
	{
		String wStep;
		if (!pStackIndent.isEmpty())
		{
			wStep = pStackIndent.pop();
		}
		else
		{
			wStep = "??";
		}
		pIndentStr.delete(0,Math.min(pIndentStr.length(),LOG_INDENT.length()));
		//--
		logWrite("End " + wStep);
		//--
		return(wStep);
	}
	
	
	
	public String logGetInfo() 
	{
		return(logGetInfo(" - "));
	}



	/**
	 * Describes the open file, otherwise the directory, otherwise the lack of one; unlike canLog,
	 * it never opens the log.
	 */
	public String logGetInfo(String aSeparator) 
	{
		if (pFile != null)
		{
			return("FilePath=" + pFile.getAbsolutePath() + aSeparator + "Enabled=" + canLog() + aSeparator + "NbMaxFiles=" + getNbMaxFiles());
		}
		else if (pDir != null)
		{
			return("DirPath=" + pDir.getAbsolutePath() + aSeparator + "Log not opened");
		}
		else
		{
			return("No directory" + aSeparator + "Log not open");
		}
	}

	
	public String logGetName() 
	{
		if (pFile != null)
		{
			return(pFile.getName());
		}
		else
		{
			return("");
		}
	}

	
	/**
	 * Opens only when the log is enabled, not yet open and the directory exists. It prunes old
	 * files when more than one is kept, picks the file, opens it and writes the header. Any
	 * failure drops both the directory and the file, so later calls never retry. Returns whether a
	 * file is open.
	 */
	public boolean logOpen()
	{
		if (pEnabled && (pFile == null) && (pDir != null) && pDir.exists())
		{
			try
			{
				if (getNbMaxFiles() > 1)
				{
					cleanFileList();
				}
				//--
				pFile = calculateFile();
				pFile.openWrite();
				//--
				pFile.writeLine(buildFirstLogLine());
			}
			catch (Throwable e)
			{
				pDir = null;
				pFile = null;
			}
		}
		return(isOpen());
	}

	
	/**
	 * Copies the whole content of aFile without time headers, between two title banners.
	 */
	public void logWrite(CXFileText aFile)
	{
		try
		{	
			if (canLog() && (aFile != null))
			{
				logWriteTitle("Begin log file - Path=" + aFile.getAbsolutePath());
				pFile.writeLine(aFile.readAll());
				logWriteTitle("End log file - Path=" + aFile.getAbsolutePath());
			}
		}
		catch(Throwable e)
		{
		}
	}



	public void logWrite(String aFormat,Object ... aArgs)
	{
		logWrite(String.format(aFormat,aArgs));
	}


	public void logWrite(String aString) 
	{
		try
		{	
			if (canLog() && (aString != null))
			{
				// Single-line text gets one header, the elapsed time formatted to HEADER_LINE
				// width by strAdjustRight followed by the indent, then the text.
				if ((aString.indexOf('\n') == -1) && (aString.indexOf('\r') == -1))
				{
					pFile.write(CXStringUtils.strAdjustRight(System.currentTimeMillis() - pStartTime,HEADER_LINE) + pIndentStr);
					pFile.writeLine(aString);
				}
				else
				{
					// Lines after the first get a dash header of the same width instead of the
					// time. Empty lines vanish because the tokenizer skips consecutive delimiters,
					// so "a\r\nb" gives two lines.
					StringTokenizer wSt = new StringTokenizer(aString,"\n\r");
					int wCpt = 0;
					//--
					while(wSt.hasMoreTokens())
					{
						if (wCpt == 0)
						{
							pFile.write(CXStringUtils.strAdjustRight(System.currentTimeMillis() - pStartTime,HEADER_LINE) + pIndentStr);
						}
						else
						{
							pFile.write(CXStringUtils.strFromChar('-',HEADER_LINE) + pIndentStr);
						}
						pFile.writeLine(wSt.nextToken());
						wCpt++;
					}
				}
			}
		}
		catch(Throwable e)
		{
		}
	}


	/**
	 * Writes a banner naming the exception class, then the message, then the stack text as one
	 * multi-line entry.
	 */
	public void logWrite(Throwable e)
	{
		logWriteTitle("JAVA EXCEPTION - " + e.getClass().getName());
		logWrite("Message:" + e.getMessage());
		logWrite(CXStringUtils.getExceptionStack(e));
	}


	public void logWriteDescr(String aKey,boolean aValue)
	{
		logWrite(addDescrInSB(new StringBuilder(),aKey,aValue).toString());
	}


	public void logWriteDescr(String aKey,int aValue)
	{
		logWrite(addDescrInSB(new StringBuilder(),aKey,aValue).toString());
	}


	public void logWriteDescr(String aKey,long aValue)
	{
		logWrite(addDescrInSB(new StringBuilder(),aKey,aValue).toString());
	}


	public void logWriteDescr(String aKey,String aValue)
	{
		logWrite(addDescrInSB(new StringBuilder(),aKey,aValue).toString());
	}


	/**
	 * Writes straight to the file, so the blank lines and the '*' banners carry no time header.
	 */
	public void logWriteTitle(String aString) 
	{
		try
		{	
			if (canLog())
			{
				pFile.writeLine("");
				pFile.writeLine(STR_TITLE);
				if (aString != null)
				{
					pFile.writeLine(CHAR_TITLE + " " + aString);
				}
				pFile.writeLine(STR_TITLE);
				pFile.writeLine("");
			}
		}
		catch(Throwable e)
		{
		}
	}


	
	/**
	 * True only when the log was built with NO_SUFFIX, the plain prefix.log mode.
	 */
	public boolean noSuffixe()
	{
		return(pNbMaxFiles == NO_SUFFIX);
	}
}
