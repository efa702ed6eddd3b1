/*
 * Sink for trace text: clearing, adding lines or text by level.
 */
package com.ixvodex.trace;

public interface ITraceOuter
{
	void clear();
	void addLine(int level, String text);
	void addText(int level, String text);
	void addLineObj(Object aObject, int aLevel, String aText);
}
