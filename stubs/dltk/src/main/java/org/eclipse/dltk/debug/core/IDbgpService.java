package org.eclipse.dltk.debug.core;

import org.eclipse.dltk.dbgp.IDbgpThreadAcceptor;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public interface IDbgpService {
	/** The port that engines connect to, or -1 when the service does not listen. */
	int getPort();

	boolean available();

	/** The acceptor of the sessions whose ide key is the id. */
	void registerAcceptor(String id, IDbgpThreadAcceptor acceptor);

	IDbgpThreadAcceptor unregisterAcceptor(String id);
}
