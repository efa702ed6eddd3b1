/*
 * Display for server trace lines; while it is not open, the server sends text to its tracer
 * instead.
 */
package com.ixvodex.trace;

public interface ITraceViewer
{
	/**
	 * Line count the server passes with each single printed line.
	 */
	int ADD_ONE_LINE = 1;

	boolean isOpen();
	
	void addLineColor(String aText, int aColor, int aNbLineAdded);

	void setTextColor(String aText, int aColor);
	
	void clearText();
	
	int getFilterLevel();
	boolean getViewObj(); 
	boolean getViewLevel();
	boolean getViewName();
	boolean getViewDelta();
	boolean getViewLocalTrace(); 
	boolean getMemoTrame(); 
}
