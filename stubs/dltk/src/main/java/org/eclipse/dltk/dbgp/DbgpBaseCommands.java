package org.eclipse.dltk.dbgp;

import org.eclipse.dltk.dbgp.exceptions.DbgpException;
import org.w3c.dom.Element;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public abstract class DbgpBaseCommands {
	private final IDbgpCommunicator communicator;

	public DbgpBaseCommands(IDbgpCommunicator communicator) {
		this.communicator = communicator;
	}

	protected DbgpRequest createRequest(String command) {
		return new DbgpRequest(command);
	}

	protected Element communicate(DbgpRequest request) throws DbgpException {
		return communicator.communicate(request);
	}

	protected IDbgpCommunicator getCommunicator() {
		return communicator;
	}
}
