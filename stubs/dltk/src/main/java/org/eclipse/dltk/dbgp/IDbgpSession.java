package org.eclipse.dltk.dbgp;

import org.eclipse.dltk.dbgp.commands.IDbgpCoreCommands;
import org.eclipse.dltk.dbgp.internal.IDbgpTerminationListener;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public interface IDbgpSession {
	IDbgpSessionInfo getInfo();

	IDbgpCommunicator getCommunicator();

	IDbgpCoreCommands getCoreCommands();

	IDbgpNotificationManager getNotificationManager();

	void addTerminationListener(IDbgpTerminationListener listener);

	void removeTerminationListener(IDbgpTerminationListener listener);

	/** Closes the connection; the termination listeners are told. */
	void requestTermination();
}
