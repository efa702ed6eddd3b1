/*
 * Sends xcmd_x3_trace_delete with the trace name in the -n option and returns the reply element.
 * X3DbgpCommandManager passes the tracer's name, which is set on init for server traces.
 */
package com.zenvonor.x3.xdt.dltk.internal.debug.commands;

import org.eclipse.dltk.dbgp.DbgpBaseCommands;
import org.eclipse.dltk.dbgp.DbgpRequest;
import org.eclipse.dltk.dbgp.IDbgpCommunicator;
import org.eclipse.dltk.dbgp.exceptions.DbgpException;
import org.w3c.dom.Element;

public class X3TraceDeleteCommands extends DbgpBaseCommands {

	public X3TraceDeleteCommands(IDbgpCommunicator communicator) {
		super(communicator);
	}

	public Element delete(String value) throws DbgpException {
		DbgpRequest request = createRequest("xcmd_x3_trace_delete");
		request.addOption("-n", value);
		return communicate(request);
	}
}
