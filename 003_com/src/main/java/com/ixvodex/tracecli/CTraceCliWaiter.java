/*
 * Callback through which a waiting party receives a trace reply string.
 */
package com.ixvodex.tracecli;

interface CTraceCliWaiter {

	void storeWaitedReply(String aTraceReply);

}
