/*
 * Logs to standard output with the same line layout as the file log: elapsed milliseconds since
 * construction, the step indentation kept by logBeginStep and logEndStep, and dash headers on
 * continuation lines. Opening and closing only toggle an enabled flag, so nothing is created or
 * released. All output goes through write and writeLine, which print to System.out, so a subclass
 * that overrides them redirects every line.
 */
package com.ixvodex.util;

import java.util.Stack;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

public class CXLogConsole implements IXLog
{
	protected static final String LOG_EXT = "log";
	protected static final String LOG_FILEEXT = ".log";
	private static final String LOG_INDENT = "  ";
	protected static final char CHAR_TITLE = '*';
	protected static final char SEP_PREF = '_';
	protected static final int HEADER_LINE = 6;
	protected static final String TAG_LOG = "log";
	protected static final String ATTR_ID = "id";
	protected static final String TAG_PATH = "filepath";
	protected static final String TAG_ENABLED = "enabled";
	protected static final String TAG_NBMAXFILES = "nbmaxfiles";
	protected static final String STR_TITLE = CXStringUtils.strFromChar(CHAR_TITLE,100);
	private static final String CRLF = "\r\n";
	private static final String DELIMITERS = "\n\r\f";
	private static final String EMPTY = "";	
	private static final String LF = "\n";
	/**
	 * Replacement for a blank line: the ']' line survives tokenizing and is printed back as an
	 * empty line.
	 */
	private static final String LFXXXLF = "\n]\n";
	protected static final char CHAR_XXX = ']';
	private static final String LFLF = "\n\n";
	private static final String SEPARATOR = "|";

	/**
	 * Passed to logMultiLines: copied files are numbered, while plain text passes the negation.
	 */
	static final boolean WITH_LINE_NUMBER = true;	
	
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


	public static StringBuilder addDescrInSB(StringBuilder aSB,String aId,String aValue)
	{
		aSB.append(aId);
		aSB.append('=');
		aSB.append('[');
		aSB.append(aValue);
		aSB.append(']');

		return(aSB);
	}

	
	
	private boolean pEnabled = true;
	private StringBuilder pIndentStr = new StringBuilder(" ");
	private Stack<String> pStackIndent = new Stack<String>();
	private long pStartTime = System.currentTimeMillis();
	
	private boolean isMultiLines(String aString)
	{
		return ((aString.indexOf('\n') != -1) || (aString.indexOf('\r') != -1));
	}


	
	
	/**
	 * Reflects only the enabled flag, which logClose clears and logOpen sets again.
	 */
	public boolean isOpen()
	{
		return(pEnabled);
	}


	/**
	 * Fixed description: id and path are "console" and the file count is 0.
	 */
	public Element logAppendInfo(Element aElmt)
	{
		Element wElmtRoot = null;
		try
		{
			wElmtRoot = CXDomUtils.appendChildElmt(aElmt,TAG_LOG);
			wElmtRoot.setAttribute(ATTR_ID,"console");
			//--
			CXDomUtils.appendTextChildElmt(wElmtRoot,TAG_PATH,"console");
			CXDomUtils.appendTextChildElmt(wElmtRoot,TAG_ENABLED,CXStringUtils.boolToYesNo(isOpen()));
			CXDomUtils.appendTextChildElmt(wElmtRoot,TAG_NBMAXFILES,"0");
		}
		catch(Throwable e)
		{
		}
		//--
		return(wElmtRoot);
	}

	
	public void logBeginStep(String aStep)
	{
		logWrite("Begin " + aStep);
		//--
		pStackIndent.push(aStep);
		pIndentStr.append(LOG_INDENT);
	}


	public void logClose()
	{
		pEnabled = false;
	}
	
	
	/**
	 * Unindents before writing End, matching its Begin line; an unmatched end writes "End ??" and
	 * never shrinks the indent below empty.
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



	public String logGetInfo(String aSeparator) 
	{
		return("Log to console open");
	}

	
	public String logGetName() 
	{
		return("console");
	}

	
	public boolean logOpen()
	{
		pEnabled = true;
		return(isOpen());
	}

	
	/**
	 * Prints the file content with numbered lines between banners; if reading fails, the exception
	 * text goes straight to standard output.
	 */
	public void logWrite(CXFileText aFile)
	{
		try
		{	
			if (isOpen() && (aFile != null))
			{
				logWriteTitle("Begin log file - Path=" + aFile.getAbsolutePath());
				logMultiLines(aFile.readAll(),WITH_LINE_NUMBER);
				logWriteTitle("End log file - Path=" + aFile.getAbsolutePath());
			}
		}
		catch(Throwable e)
		{
			writeLine(CException.eInString(e));
		}
	}



	public void logWrite(String aString) 
	{
		if (isOpen() && (aString != null))
		{
			if (isMultiLines(aString))
			{
				logMultiLines(aString,!WITH_LINE_NUMBER);
			}
			else
			{
				logOneLine(aString);
			}
		}
	}


	public void logWrite(String aFormat,Object ... aArgs)
	{
		logWrite(String.format(aFormat,aArgs));
	}


	/**
	 * Ignores a null throwable or a closed log; otherwise writes a banner, the message, then the
	 * stack lines.
	 */
	public void logWrite(Throwable e)
	{
		if (isOpen() && (e != null))
		{
			logWriteTitle("JAVA EXCEPTION - " + e.getClass().getName());
			logWrite("Message:" + e.getMessage());
			logWrite(CXStringUtils.getExceptionStack(e));
		}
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
	 * Built from logWrite calls, so each banner line gets its own time header.
	 */
	public void logWriteTitle(String aString) 
	{
		if (isOpen())
		{
			logWrite("");
			logWrite(STR_TITLE);
			if (aString != null)
			{
				logWrite(CHAR_TITLE + " " + aString);
			}
			logWrite(STR_TITLE);
			logWrite("");
		}
	}



	protected void write(String aString)
	{
		System.out.print(aString);
	}


	protected void writeLine(String aString)
	{
		System.out.println(aString);
	}
	


	/**
	 * Turns CRLF into LF, then turns each blank line into a ']' line so StringTokenizer does not
	 * drop it, and prints that line back as empty. E.g. "a\n\nb" becomes "a\n]\nb", whose tokens
	 * a, ], b print as a, an empty line, b.
	 */
	private void logMultiLines(String aMultiLines,boolean aWithLineNumber)
	{
		aMultiLines = aMultiLines.replace(CRLF,LF);
		// empty lines get a marker so the tokenizer keeps them
		aMultiLines = aMultiLines.replace(LFLF,LFXXXLF);
		// A lone '\r' or '\f' also splits lines.
		StringTokenizer wSt = new StringTokenizer(aMultiLines,DELIMITERS);
		String wHeader = CXStringUtils.strAdjustRight(System.currentTimeMillis() - pStartTime,HEADER_LINE) + pIndentStr;
		String wHeaderOtherLine = CXStringUtils.strFromChar('-',HEADER_LINE) + pIndentStr;
		// Without numbering, the continuation headers end in '|' while the first line has none.
		if (!aWithLineNumber)
		{
			wHeaderOtherLine = wHeaderOtherLine + SEPARATOR;
		}
		//--
		int wCpt = 0;
		while(wSt.hasMoreTokens())
		{
			String wLine = wSt.nextToken();
			//--
			if (wLine.length() == 1) 
			{
				if (wLine.charAt(0) == CHAR_XXX)
				{
					wLine = EMPTY;
				}
			}
			write(wHeader);
			// Numbered mode puts |n| after every header, with n padded to six characters and
			// counting from 0.
			if (aWithLineNumber)
			{
				write(SEPARATOR);
				write(CXStringUtils.strAdjustRight(wCpt,HEADER_LINE));
				write(SEPARATOR);
			}
			writeLine(wLine);
			//--
			wCpt = wCpt + 1;
			// From the second line on, the dash header replaces the time header.
			wHeader = wHeaderOtherLine;
		}
	}
	
	
	
	private void logOneLine(String aLine)
	{
		write(CXStringUtils.strAdjustRight(System.currentTimeMillis() - pStartTime,HEADER_LINE) + pIndentStr);
		writeLine(aLine);
	}
}
