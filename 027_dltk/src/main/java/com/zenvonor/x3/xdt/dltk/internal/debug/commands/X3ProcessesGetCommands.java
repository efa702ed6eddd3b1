/*
 * Requests the process list with xcmd_x3_processes_get and returns the reply element, which
 * X3DbgpCommandManager serves for the "process" element type.
 */
package com.zenvonor.x3.xdt.dltk.internal.debug.commands;

import org.eclipse.dltk.dbgp.DbgpRequest;
import org.eclipse.dltk.dbgp.IDbgpCommunicator;
import org.eclipse.dltk.dbgp.exceptions.DbgpException;
import org.w3c.dom.Element;

public class X3ProcessesGetCommands extends X3DbgpBaseCommands {
	
	public X3ProcessesGetCommands(IDbgpCommunicator communicator) {
		super(communicator);
	}

	@Override
	public Element getElements() throws DbgpException {
		DbgpRequest request = createRequest("xcmd_x3_processes_get");
		return communicate(request);
	}
}
