/*
 * Sends xcmd_x3_classes_get over the session communicator and returns the reply element, which
 * X3DbgpCommandManager hands out for the "class" element type.
 */
package com.zenvonor.x3.xdt.dltk.internal.debug.commands;

import org.eclipse.dltk.dbgp.DbgpRequest;
import org.eclipse.dltk.dbgp.IDbgpCommunicator;
import org.eclipse.dltk.dbgp.exceptions.DbgpException;
import org.w3c.dom.Element;

public class X3ClassesGetCommands extends X3DbgpBaseCommands {
	
	public X3ClassesGetCommands(IDbgpCommunicator communicator) {
		super(communicator);
	}

	@Override
	public Element getElements() throws DbgpException {
		DbgpRequest request = createRequest("xcmd_x3_classes_get");
		return communicate(request);
	}
}
