/*
 * Prints timestamped trace lines to standard output; traceResult adds " : Succeeded" or " :
 * Failed" depending on its flag.
 */
package com.zenvonor.x3.xdt.common.core.agent.client;

import com.zenvonor.x3.xdt.common.core.diagnostics.XdtDebug;

public class XdtAgentTracer {

	public static void trace(String str) {
		System.out.println(XdtDebug.getCurrentDateTimeString() + ": " + str);
	}

	public static void traceResult(String str, boolean b) {
		if (b) {
			System.out.println(XdtDebug.getCurrentDateTimeString() + ": " + str + " : Succeeded");
		} else {
			System.out.println(XdtDebug.getCurrentDateTimeString() + ": " + str + " : Failed");
		}
	}
}
