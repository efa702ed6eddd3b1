/*
 * Stops a trace with xcmd_x3_trace_stop, naming it in the -n option, and returns the reply.
 * X3DbgpCommandManager calls it when a tracer is unregistered from a live session.
 */
package com.zenvonor.x3.xdt.dltk.internal.debug.commands;

import org.eclipse.dltk.dbgp.DbgpBaseCommands;
import org.eclipse.dltk.dbgp.DbgpRequest;
import org.eclipse.dltk.dbgp.IDbgpCommunicator;
import org.eclipse.dltk.dbgp.exceptions.DbgpException;
import org.w3c.dom.Element;

public class X3TraceStopCommands extends DbgpBaseCommands {

	public X3TraceStopCommands(IDbgpCommunicator communicator) {
		super(communicator);
	}

	public Element stop(String value) throws DbgpException {
		DbgpRequest request = createRequest("xcmd_x3_trace_stop");
		request.addOption("-n", value);
		return communicate(request);
	}
}
