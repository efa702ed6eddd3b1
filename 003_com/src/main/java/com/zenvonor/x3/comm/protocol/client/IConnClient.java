package com.zenvonor.x3.comm.protocol.client;

import java.net.InetAddress;
import java.net.Socket;

/**
 * The socket connection of a client of the X3 engine.
 */
public interface IConnClient {

	/** @return the address of the server, null when not connected */
	InetAddress getHostInetAddresss();

	/** @return the socket, null when not connected */
	Socket getSocket();
}
