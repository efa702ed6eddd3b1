package org.eclipse.dltk.dbgp;

import org.eclipse.core.runtime.IProgressMonitor;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public interface IDbgpThreadAcceptor {
	/** A debugged program connected: its session. */
	void acceptDbgpThread(IDbgpSession session, IProgressMonitor monitor);
}
