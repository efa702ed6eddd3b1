/*
 * Extends the base step log with open and close, a name, info retrieval, typed description lines,
 * titles, copying a text file, and adding info to a DOM element.
 */
package com.ixvodex.util;

import org.w3c.dom.Element;

public interface IXLog extends IXLogBase {
	Element logAppendInfo(Element xParentElem);
	void logClose();
	String logGetInfo();
	String logGetInfo(String xSeparator);
	String logGetName();
	boolean logOpen();
	void logWrite(CXFileText xFile);
	void logWriteDescr(String xDescr, String xDetail);
	void logWriteDescr(String xDescr, int xDetail);
	void logWriteDescr(String xDescr, long xDetail);
	void logWriteDescr(String xDescr, boolean xDetail);
	void logWriteTitle(String xTitle) ;
}
