package com.ixvodex.x3.comm.protocol;

import com.ixvodex.x3.comm.util.CCommException;

import java.io.IOException;
import java.net.Socket;

/**
 * Daemon side of a connection opened by an X3 engine: reads the segments the engine sends and
 * writes the replies.
 */
public class CConnDeamon {

	private final Socket pSocket;

	/**
	 * No time-out is set here, so read blocks until the engine sends a segment or closes the
	 * socket.
	 */
	public CConnDeamon(Socket aSocket) {
		pSocket = aSocket;
	}

	public void close() {
		try {
			pSocket.close();
		} catch (IOException e) {
			// already closed
		}
	}

	public Socket getSocket() {
		return pSocket;
	}

	public boolean isOpen() {
		return !pSocket.isClosed();
	}

	/** @return the next segment the engine sends (blocks) */
	public CSegmentAction read() throws CCommException {
		try {
			return CSegmentAction.read(pSocket.getInputStream());
		} catch (IOException e) {
			throw new CCommException(CCommException.WHY_COMM, CCommException.CAUSE_IO, e.getMessage(), e);
		}
	}

	public void write(CSegmentAction aSegment) throws CCommException {
		try {
			aSegment.write(pSocket.getOutputStream());
		} catch (IOException e) {
			throw new CCommException(CCommException.WHY_COMM, CCommException.CAUSE_IO, e.getMessage(), e);
		}
	}
}
