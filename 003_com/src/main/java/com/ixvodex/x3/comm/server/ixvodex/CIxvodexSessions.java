package com.ixvodex.x3.comm.server.ixvodex;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.CConnDeamon;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

/**
 * The listener of the engine sessions: accepts the connections X3 engines open on the daemon
 * port and runs a session (built by the session factory) for each, in its own thread.
 */
public class CIxvodexSessions implements Runnable {

	private final ITracer pTracer;
	/**
	 * Locked on the list itself, not on this object, so session threads can add and remove while
	 * start or stop hold this object.
	 */
	private final List<CSession> pSessions = new ArrayList<>();
	private IIxvodexSessionFactory pSessionFactory = null;
	private ServerSocket pServerSocket = null;
	private Thread pThread = null;

	public CIxvodexSessions(ITracer aTracer) {
		pTracer = aTracer;
	}

	void add(CSession aSession) {
		synchronized (pSessions) {
			pSessions.add(aSession);
		}
	}

	/** @return the port listened to, -1 when not listening */
	public int getLocalPort() {
		// Read once so the null check and the call use the same socket.
		ServerSocket wServer = pServerSocket;
		return (wServer == null) ? -1 : wServer.getLocalPort();
	}

	public IIxvodexSessionFactory getSessionFactory() {
		return pSessionFactory;
	}

	public boolean isListening() {
		return pServerSocket != null && !pServerSocket.isClosed();
	}

	void remove(CSession aSession) {
		synchronized (pSessions) {
			pSessions.remove(aSession);
		}
	}

	@Override
	public void run() {
		// The loop ends when stop closes the socket: accept then throws SocketException.
		ServerSocket wServer = pServerSocket;
		while (wServer != null && !wServer.isClosed()) {
			Socket wSocket;
			try {
				wSocket = wServer.accept();
			} catch (SocketException e) {
				break;
			} catch (IOException e) {
				// Any other accept fault is traced and the listener keeps accepting.
				pTracer.trace(this, "accept failed: " + e.getMessage());
				continue;
			}
			try {
				IIxvodexSessionFactory wFactory = pSessionFactory;
				CConnDeamon wConn = new CConnDeamon(wSocket);
				// Without a factory, each connection gets a plain CSession, which refuses every
				// action.
				CSession wSession = (wFactory != null) ? wFactory.newSession(pTracer, this, wSocket, wConn) : new CSession(pTracer, this, wSocket, wConn);
				add(wSession);
				// Daemon threads do not keep the JVM alive; the name carries the engine's remote
				// port.
				Thread wThread = new Thread(wSession, "X3Session-" + wSocket.getPort());
				wThread.setDaemon(true);
				wThread.start();
			} catch (Exception e) {
				pTracer.trace(this, "Can't open a session: " + e.getMessage());
				try {
					// The socket is closed here because no session thread will take charge of it.
					wSocket.close();
				} catch (IOException e1) {
					// nothing more to do
				}
			}
		}
	}

	public void setSessionFactory(IIxvodexSessionFactory aSessionFactory) {
		pSessionFactory = aSessionFactory;
	}

	/** @return the number of open sessions */
	public int size() {
		synchronized (pSessions) {
			return pSessions.size();
		}
	}

	/** Listens to the port (0: any free port) in a new thread. */
	public synchronized void start(int aPort) throws IOException {
		// Port 0 binds any free port; the thread name uses the port actually bound.
		pServerSocket = new ServerSocket(aPort);
		pThread = new Thread(this, "X3SessionsListener-" + pServerSocket.getLocalPort());
		pThread.setDaemon(true);
		pThread.start();
	}

	/** Stops listening and closes the open sessions. */
	public synchronized void stop() {
		if (pServerSocket != null) {
			try {
				pServerSocket.close();
			} catch (IOException e) {
				// already closed
			}
		}
		List<CSession> wSessions;
		synchronized (pSessions) {
			// A copy is walked, with the lock released, so sessions ending on their own threads
			// can remove themselves meanwhile.
			wSessions = new ArrayList<>(pSessions);
		}
		for (CSession wSession : wSessions) {
			wSession.close();
		}
		if (pThread != null) {
			try {
				// Waits at most 2 s for the listener thread; an interrupt is kept set for the
				// caller.
				pThread.join(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
