/*
 * Transport to a remote debug proxy, chosen by URI scheme, that the session uses for the handshake
 * and for reading replies while the writer thread forwards commands.
 */
package com.zenvonor.x3.xdt.dltk.internal.dbgp;

import com.zenvonor.x3.xdt.common.core.connector.Credentials;

public interface IProxyProvider {
	void connect(Credentials cred) throws Exception;

	void close();
	
	boolean isConnected();
	boolean isClosed();

	DbgpIncomingMessage processCommand(String cmd) throws Exception;

	void write(byte[] buf) throws Exception;

	void write(byte[] buf, int offset, int len) throws Exception;

	void flush() throws Exception;

	DbgpIncomingMessage readMessage() throws Exception;

	String getName();

	String getSid();
	
	String getUriString();

	String getFullUriString();

	void doNotify();
	
	/**
	 * The session's reader thread blocks here until the writer calls doNotify after forwarding a
	 * command or on shutdown.
	 */
	void doWait();

}
