/*
 * Starts a trace with xcmd_x3_trace_init, passing the trace type in the -t option. For a "server"
 * type, X3DbgpCommandManager reads the new trace's name from the reply.
 */
package com.zenvonor.x3.xdt.dltk.internal.debug.commands;

import org.eclipse.dltk.dbgp.DbgpBaseCommands;
import org.eclipse.dltk.dbgp.DbgpRequest;
import org.eclipse.dltk.dbgp.IDbgpCommunicator;
import org.eclipse.dltk.dbgp.exceptions.DbgpException;
import org.w3c.dom.Element;

public class X3TraceInitCommands extends DbgpBaseCommands {

	public X3TraceInitCommands(IDbgpCommunicator communicator) {
		super(communicator);
	}

	public Element init(String value) throws DbgpException {
		DbgpRequest request = createRequest("xcmd_x3_trace_init");
		request.addOption("-t", value);
		return communicate(request);
	}
}
