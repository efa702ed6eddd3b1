/*
 * Console line output: blank or text lines, throwables, name-value lines for boolean, int or
 * String, formatted lines, separators of default or given length, and a line followed by a prompt.
 */
package com.ixvodex.util.tester;

/* ******************************************************************************************* */
/**
 * 
 IConsoleLogger
 * 
 */
public interface IConsoleLogger {
	public void addLine();

	public void addLine(String aLine);

	public void addLine(Throwable e);

	public void addLineAndPrompt(String aLine);

	public void addLineDescr(String aName, boolean aValue);

	public void addLineDescr(String aName, int aValue);

	public void addLineDescr(String aName, String aValue);

	public void addLineFormated(String aFormat, Object... aParam);

	public void addLineSep();

	public void addLineSep(int aSepLength);

}
