package org.eclipse.dltk.dbgp.internal;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public interface IDbgpTerminationListener {
	/** The object (a session, a server) stopped, with the error that stopped it or null. */
	void objectTerminated(Object object, Exception e);
}
