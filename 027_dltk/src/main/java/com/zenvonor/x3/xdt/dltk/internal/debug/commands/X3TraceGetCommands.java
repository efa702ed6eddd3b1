/*
 * Asks the debug engine for a trace's content with xcmd_x3_trace_get, naming the trace in the -n
 * option, and returns the reply element the engine sent back.
 */
package com.zenvonor.x3.xdt.dltk.internal.debug.commands;

import org.eclipse.dltk.dbgp.DbgpBaseCommands;
import org.eclipse.dltk.dbgp.DbgpRequest;
import org.eclipse.dltk.dbgp.IDbgpCommunicator;
import org.eclipse.dltk.dbgp.exceptions.DbgpException;
import org.w3c.dom.Element;

public class X3TraceGetCommands extends DbgpBaseCommands {
	
	public X3TraceGetCommands(IDbgpCommunicator communicator) {
		super(communicator);
	}

	public Element getContent(String value) throws DbgpException {
		DbgpRequest request = createRequest("xcmd_x3_trace_get");
		request.addOption("-n", value);
		return communicate(request);
	}
}
