package org.eclipse.dltk.internal.debug.core.model;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.dltk.dbgp.DbgpServer;
import org.eclipse.dltk.dbgp.IDbgpSession;
import org.eclipse.dltk.dbgp.IDbgpThreadAcceptor;
import org.eclipse.dltk.debug.core.IDbgpService;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class DbgpService implements IDbgpService, IDbgpThreadAcceptor {
	private final Map<String, IDbgpThreadAcceptor> acceptors = new ConcurrentHashMap<String, IDbgpThreadAcceptor>();
	private DbgpServer server;

	public DbgpService(int port) {
		restart(port);
	}

	/** Stops the server and listens again on the port (none when the port is negative). */
	public synchronized void restart(int port) {
		if (server != null) {
			server.stop();
			server = null;
		}
		if (port < 0) {
			return;
		}
		DbgpServer newServer = new DbgpServer(port);
		newServer.setAcceptor(this);
		try {
			newServer.start();
			server = newServer;
		} catch (IOException e) {
			org.eclipse.dltk.debug.core.DLTKDebugPlugin.log(e);
		}
	}

	public synchronized void shutdown() {
		restart(-1);
	}

	public synchronized int getPort() {
		return server == null ? -1 : server.getPort();
	}

	public synchronized boolean available() {
		return server != null && server.isRunning();
	}

	public void registerAcceptor(String id, IDbgpThreadAcceptor acceptor) {
		acceptors.put(id, acceptor);
	}

	public IDbgpThreadAcceptor unregisterAcceptor(String id) {
		return acceptors.remove(id);
	}

	/** Hands the session to the acceptor of its ide key; ends it when there is none. */
	public void acceptDbgpThread(IDbgpSession session, IProgressMonitor monitor) {
		IDbgpThreadAcceptor acceptor = acceptors.get(session.getInfo().getIdeKey());
		if (acceptor != null) {
			acceptor.acceptDbgpThread(session, monitor);
		} else {
			session.requestTermination();
		}
	}
}
