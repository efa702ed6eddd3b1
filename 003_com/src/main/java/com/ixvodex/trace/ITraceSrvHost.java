/*
 * Lets the server ask its host to stop, and reports merger files opening (true) and closing
 * (false).
 */
package com.ixvodex.trace;

public interface ITraceSrvHost
{
	void stopService();
	void listenOpenMergerFile(CTraceMergerFile aMerger, boolean aOpenClose);
}
