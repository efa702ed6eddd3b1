/*
 * Common parent for the data getters that X3DbgpCommandManager picks by element type, so callers
 * fetch any kind through one getElements call.
 */
package com.zenvonor.x3.xdt.dltk.internal.debug.commands;

import org.eclipse.dltk.dbgp.DbgpBaseCommands;
import org.eclipse.dltk.dbgp.IDbgpCommunicator;
import org.eclipse.dltk.dbgp.exceptions.DbgpException;
import org.w3c.dom.Element;

public abstract class X3DbgpBaseCommands extends DbgpBaseCommands {
	
	public X3DbgpBaseCommands(IDbgpCommunicator communicator) {
		super(communicator);
	}

	public abstract Element getElements() throws DbgpException;

}
