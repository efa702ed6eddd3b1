/*
 * Sends two X3 context settings to the debug engine, each as its own request carrying one integer
 * option, and returns the engine's reply element.
 */
package com.zenvonor.x3.xdt.dltk.internal.debug.commands;

import org.eclipse.dltk.dbgp.DbgpBaseCommands;
import org.eclipse.dltk.dbgp.DbgpRequest;
import org.eclipse.dltk.dbgp.IDbgpCommunicator;
import org.eclipse.dltk.dbgp.exceptions.DbgpException;
import org.w3c.dom.Element;

public class X3ContextCommands extends DbgpBaseCommands {

	public X3ContextCommands(IDbgpCommunicator communicator) {
		super(communicator);
	}

	/**
	 * The value goes in the -d option; X3DbgpCommandManager.setContextDepth calls this only after
	 * the commands have been created.
	 */
	public Element setDepth(int value) throws DbgpException {
		DbgpRequest request = createRequest("xcmd_x3_set_depth");
		request.addOption("-d", value);
		return communicate(request);
	}

	public Element setDebugLineOffset(int value) throws DbgpException {
		DbgpRequest request = createRequest("xcmd_x3_set_debug_line_offset");
		request.addOption("-o", value);
		return communicate(request);
	}
}
