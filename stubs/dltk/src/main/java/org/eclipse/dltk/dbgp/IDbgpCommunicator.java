package org.eclipse.dltk.dbgp;

import org.eclipse.dltk.dbgp.exceptions.DbgpException;
import org.w3c.dom.Element;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public interface IDbgpCommunicator {
	/** Sends the request and waits for its response element. */
	Element communicate(DbgpRequest request) throws DbgpException;

	/** Sends the request without waiting for a response. */
	void send(DbgpRequest request) throws DbgpException;
}
