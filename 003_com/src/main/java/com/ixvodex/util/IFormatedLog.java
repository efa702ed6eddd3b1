/*
 * Declares log output: name and value description lines under a paragraph, error lines from text
 * or throwables, owner-tagged lines, plain or formatted text, and titles.
 */
package com.ixvodex.util;

public interface IFormatedLog {
	static final char SEPARATOR_TITLE = '§';

	void logDescr(String xParagraph, String xValue);

	void logDescr(String xParagraph, int xValue);

	void logDescr(String xParagraph, long xValue);

	void logDescr(String xParagraph, boolean xValue);

	void logErr(String xValue);

	void logErr(Throwable xErr);

	void logErr(Object xObj, String xMethodName, Throwable xErr);

	void logErr(Object xOwner, String xParagraph, String xValue);

	void logLine(Object xOwner, String xParagraph);

	void logLine(Object xOwner, String xParagraph, String xValue);

	void logLine(Object xOwner, String xParagraph, Throwable xErr);

	void logText(String xText);

	void logText(String xFormat, Object... xArgs);

	void logTitle(Object xOwner, String title);
}
