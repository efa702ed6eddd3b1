package com.ixvodex.x3.comm.protocol;

import com.ixvodex.x3.comm.protocol.defs2.CProtocolDefs;
import com.ixvodex.x3.comm.util.CCommConfig;
import com.ixvodex.x3.comm.util.CCommException;
import com.zenvonor.x3.comm.protocol.client.IConnClient;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Client side of a connection to an X3 engine service: opens the socket, sends the opening
 * segment and exchanges request / reply segments (one at a time). A time-out or an I/O error
 * closes the connection, since a late reply would be read as the reply of the next request.
 */
public class CConnClient implements IConnClient {

	private final CCommConfig pConfig;
	private Socket pSocket = null;
	/**
	 * Kept after a failure so the next exchange rethrows that cause instead of a plain "no
	 * connection". Only open clears it.
	 */
	private CCommException pCloseException = null;

	public CConnClient(CCommConfig aConfig) {
		pConfig = aConfig;
	}

	/** Closes the connection, telling the server first when it can. */
	public synchronized void close() {
		if (pSocket != null) {
			try {
				if (!pSocket.isClosed()) {
					pSocket.setSoTimeout(1000);
					// No reply is read for ACT_CLOSE. Any failure is ignored and the socket is
					// closed anyway.
					new CSegmentAction(CProtocolDefs.ACT_CLOSE).write(pSocket.getOutputStream());
				}
			} catch (Exception e) {
				// the server may be gone already
			}
			// A deliberate close leaves pCloseException as it was.
			closeSocket();
		}
	}

	private void closeSocket() {
		try {
			pSocket.close();
		} catch (IOException e) {
			// nothing more to do
		}
		pSocket = null;
	}

	/**
	 * Sends a request and returns the reply segment.
	 *
	 * @param aTimeOut ms to wait for the reply
	 * @throws CCommException why 4 when the exchange fails (cause 1: time-out), then the connection
	 *         is closed
	 */
	public synchronized CSegmentAction exchange(CSegmentAction aRequest, int aTimeOut) throws CCommException {
		if (!isConnected()) {
			throw (pCloseException != null) ? pCloseException
					: new CCommException(CCommException.WHY_COMM, CCommException.CAUSE_CLOSED, "no connection opened.", null);
		}
		try {
			// A time-out of 0 would make reads wait forever, so 0 or a negative value becomes 1
			// ms.
			pSocket.setSoTimeout(Math.max(aTimeOut, 1));
			aRequest.write(pSocket.getOutputStream());
			// The method is synchronized, so only one request is in flight and replies cannot
			// interleave.
			CSegmentAction wReply = CSegmentAction.read(pSocket.getInputStream());
			if (!wReply.isReply()) {
				throw new CCommException(CCommException.WHY_PROTOCOL, "Reply segment expected, got action " + wReply.getAction());
			}
			return wReply;
		} catch (CCommException e) {
			pCloseException = e;
			closeSocket();
			throw e;
		} catch (IOException e) {
			pCloseException = new CCommException(CCommException.WHY_COMM,
					(e instanceof SocketTimeoutException) ? CCommException.CAUSE_TIMEOUT : CCommException.CAUSE_IO, e.getMessage(), e);
			closeSocket();
			throw pCloseException;
		}
	}

	/** @return the exception that closed the connection, null if none */
	public CCommException getCloseException() {
		return pCloseException;
	}

	public CCommConfig getConfig() {
		return pConfig;
	}

	@Override
	public InetAddress getHostInetAddresss() {
		// Read once into a local: this getter is not synchronized, and pSocket may become null
		// between the check and the use.
		Socket wSocket = pSocket;
		return (wSocket == null) ? null : wSocket.getInetAddress();
	}

	@Override
	public Socket getSocket() {
		return pSocket;
	}

	public synchronized boolean isConnected() {
		return pSocket != null && pSocket.isConnected() && !pSocket.isClosed();
	}

	/**
	 * Opens the socket and the service: the segment ACT_OPEN(service, secured, os user, os pass,
	 * extra fields...) must be answered by an OK reply.
	 *
	 * @return the reply of the server
	 * @throws CCommException why 2 when the socket cannot be opened, 6 when the server refuses the
	 *         opening, 4 on a failed exchange
	 */
	public synchronized CSegmentAction open(String aService, Object... aFields) throws CCommException {
		// Drops any previous connection first, so open can be called again on the same object.
		close();
		// Cleared so an earlier failure is not rethrown by the exchange below.
		pCloseException = null;
		Socket wSocket = new Socket();
		try {
			wSocket.setTcpNoDelay(true);
			wSocket.connect(new InetSocketAddress(pConfig.getHost(), pConfig.getPort()), pConfig.getTimeOutConnect());
		} catch (SocketTimeoutException e) {
			closeQuietly(wSocket);
			throw new CCommException(CCommException.WHY_CONNECT, CCommException.CAUSE_TIMEOUT,
					String.format("Can't connect to %s:%d: time-out expired", pConfig.getHost(), pConfig.getPort()), e);
		} catch (IOException | IllegalArgumentException e) {
			closeQuietly(wSocket);
			throw new CCommException(CCommException.WHY_CONNECT, CCommException.CAUSE_IO,
					String.format("Can't connect to %s:%d: %s", pConfig.getHost(), pConfig.getPort(), e.getMessage()), e);
		}
		// Set before the exchange, which refuses to run while not connected.
		pSocket = wSocket;
		// Field order is service, secured flag (1 or 0), os user, os pass, then the extra fields.
		CSegmentAction wOpen = new CSegmentAction(CProtocolDefs.ACT_OPEN, aService, pConfig.isSecured() ? 1 : 0, pConfig.getOsUser(), pConfig.getOsPass());
		for (Object wField : aFields) {
			wOpen.add(wField);
		}
		// On failure, exchange has already closed the socket and recorded the cause.
		CSegmentAction wReply = exchange(wOpen, pConfig.getTimeOutReply());
		if (!wReply.isReplyOk()) {
			// close() sends ACT_CLOSE to the refusing server. The exception is recorded after it,
			// so getCloseException reports the refusal.
			close();
			pCloseException = new CCommException(CCommException.WHY_REFUSED, wReply.getReplyMessage());
			throw pCloseException;
		}
		return wReply;
	}

	private static void closeQuietly(Socket aSocket) {
		try {
			aSocket.close();
		} catch (IOException e) {
			// nothing more to do
		}
	}

	@Override
	public String toString() {
		return String.format("CConnClient %s:%d connected=[%b]", pConfig.getHost(), pConfig.getPort(), isConnected());
	}
}
