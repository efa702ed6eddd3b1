package com.ixvodex.x3.comm.server.ixvodex;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.CConnDeamon;

import java.net.Socket;

/**
 * Builds the session that serves a connection opened by an X3 engine.
 */
public interface IIxvodexSessionFactory {

	/**
	 * If this throws, the listener traces the failure, closes the socket and goes on accepting.
	 */
	CSession newSession(ITracer aTracer, CIxvodexSessions aIxvodexSessions, Socket aSocket, CConnDeamon aConnDeamon) throws Exception;
}
