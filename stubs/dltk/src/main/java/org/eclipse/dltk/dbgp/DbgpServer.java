package org.eclipse.dltk.dbgp;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.dltk.dbgp.internal.IDbgpTerminationListener;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class DbgpServer {
	private final int port;
	private final CopyOnWriteArrayList<IDbgpTerminationListener> listeners = new CopyOnWriteArrayList<IDbgpTerminationListener>();
	private ServerSocket server;
	private IDbgpThreadAcceptor acceptor;

	public DbgpServer(int port) {
		this.port = port;
	}

	/** The first port of the range that can be bound, or -1. */
	public static int findAvailablePort(int fromPort, int toPort) {
		for (int p = fromPort; p <= toPort; p++) {
			try (ServerSocket probe = new ServerSocket(p, 1, InetAddress.getLoopbackAddress())) {
				return p;
			} catch (IOException e) {
				// in use
			}
		}
		return -1;
	}

	public int getPort() {
		return server == null ? port : server.getLocalPort();
	}

	public void setAcceptor(IDbgpThreadAcceptor threadAcceptor) {
		this.acceptor = threadAcceptor;
	}

	public void addTerminationListener(IDbgpTerminationListener listener) {
		listeners.addIfAbsent(listener);
	}

	/**
	 * Listens (loopback only: the engines of this stand-in run on this machine) and gives each
	 * engine that connects, as a session, to the acceptor.
	 */
	public synchronized void start() throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(() -> {
			Exception error = null;
			try {
				while (!server.isClosed()) {
					Socket socket = server.accept();
					try {
						DbgpSession session = new DbgpSession(socket);
						session.listen();
						if (acceptor != null) {
							acceptor.acceptDbgpThread(session, new NullProgressMonitor());
						} else {
							session.requestTermination();
						}
					} catch (Exception e) {
						socket.close();
					}
				}
			} catch (IOException e) {
				if (!server.isClosed()) {
					error = e;
				}
			}
			for (IDbgpTerminationListener listener : listeners) {
				listener.objectTerminated(this, error);
			}
		}, "DBGP server " + port);
		thread.setDaemon(true);
		thread.start();
	}

	public synchronized void stop() {
		if (server != null) {
			try {
				server.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	public boolean isRunning() {
		return server != null && !server.isClosed();
	}
}
