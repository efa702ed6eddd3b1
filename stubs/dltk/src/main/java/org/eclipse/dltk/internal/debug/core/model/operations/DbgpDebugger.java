package org.eclipse.dltk.internal.debug.core.model.operations;

import org.eclipse.dltk.dbgp.IDbgpSession;
import org.eclipse.dltk.dbgp.exceptions.DbgpException;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class DbgpDebugger {
	private final IDbgpSession session;

	public DbgpDebugger(IDbgpSession session) {
		this.session = session;
	}

	public IDbgpSession getSession() {
		return session;
	}

	/** The most children the engine sends for a property (max_children feature). */
	public boolean setMaxChildren(int value) throws DbgpException {
		return setFeature("max_children", String.valueOf(value));
	}

	public boolean setFeature(String name, String value) throws DbgpException {
		return session.getCoreCommands().setFeature(name, value);
	}
}
