/*
 * Requests memory data with xcmd_x3_memory_get and returns the reply element, which
 * X3DbgpCommandManager serves for the "memory" element type.
 */
package com.zenvonor.x3.xdt.dltk.internal.debug.commands;

import org.eclipse.dltk.dbgp.DbgpRequest;
import org.eclipse.dltk.dbgp.IDbgpCommunicator;
import org.eclipse.dltk.dbgp.exceptions.DbgpException;
import org.w3c.dom.Element;

public class X3MemoryGetCommands extends X3DbgpBaseCommands {

	public X3MemoryGetCommands(IDbgpCommunicator communicator) {
		super(communicator);
	}

	@Override
	public Element getElements() throws DbgpException {
		DbgpRequest request = createRequest("xcmd_x3_memory_get");
		return communicate(request);
	}
}
