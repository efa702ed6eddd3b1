/*
 * Requests the table list with xcmd_x3_tables_get and returns the reply element, which
 * X3DbgpCommandManager serves for the "table" element type.
 */
package com.zenvonor.x3.xdt.dltk.internal.debug.commands;

import org.eclipse.dltk.dbgp.DbgpRequest;
import org.eclipse.dltk.dbgp.IDbgpCommunicator;
import org.eclipse.dltk.dbgp.exceptions.DbgpException;
import org.w3c.dom.Element;

public class X3TablesGetCommands extends X3DbgpBaseCommands {

	public X3TablesGetCommands(IDbgpCommunicator communicator) {
		super(communicator);
	}

	@Override
	public Element getElements() throws DbgpException {
		DbgpRequest request = createRequest("xcmd_x3_tables_get");
		return communicate(request);
	}
}
