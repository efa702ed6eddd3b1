/*
 * Receives history entries one at a time, each tagged with one of three levels.
 */
package com.ixvodex.util;

public interface IHistoryHandler {
	int LEVEL_VERSION = 0;
	int LEVEL_MODIF = 1;
	int LEVEL_DETAIL = 2;

	void startElement(int xLevel, String xContent);
}
