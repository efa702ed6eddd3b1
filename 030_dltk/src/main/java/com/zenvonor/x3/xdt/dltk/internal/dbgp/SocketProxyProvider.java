/*
 * Runs a DBGP debugger session over a plain TCP socket to the proxy's host and port. Commands are
 * written straight to the socket. Each reply is read as a NUL-terminated decimal length header,
 * followed by that many bytes and a trailing NUL, and both parts go into a DbgpIncomingMessage.
 */
package com.zenvonor.x3.xdt.dltk.internal.dbgp;

import com.zenvonor.x3.xdt.common.core.connector.Credentials;
import com.zenvonor.x3.xdt.common.core.util.URI;
import com.zenvonor.x3.xdt.internal.common.core.X3CommonCore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;

public class SocketProxyProvider extends AbstractProxyProvider {

	/**
	 * Passed as the connect timeout in milliseconds.
	 */
	protected static final int CLIENT_SOCKET_TIMEOUT = 10000000; // timeout is 10 million ms
	private Socket proxyClient;
	
	public SocketProxyProvider(URI uri) {
		super(uri);
	}
	
	@Override
	public void connect(Credentials cred) throws Exception {
		this.proxyClient = new Socket();
		int port = this.uri.portResolved();
		SocketAddress endpoint = new InetSocketAddress(this.uri.host(), port);
		// Renames the calling thread to show the endpoint.
		Thread.currentThread().setName("Dbgp-Client-Proxy " + endpoint); 
		int timeout = CLIENT_SOCKET_TIMEOUT;
        this.proxyClient.connect(endpoint, timeout);
	}
	
	@Override
	public void internalClose() {
		try {
			// Only a connected socket is closed; a socket that never connected is left untouched.
			if (isConnected()) {
				this.proxyClient.close();
			}
		} catch (IOException e) {
			X3CommonCore.logException("Exception while closing: ", e);
		}
	}
	
	@Override
	public boolean isConnected() {
		if (this.proxyClient != null && this.proxyClient.isConnected()) {
			return true;
		}
		return false;
	}
	
	@Override
	public boolean isClosed() {
		return this.proxyClient.isClosed();
	}
	
	@Override
	public DbgpIncomingMessage processCommand(String cmd) throws Exception {
		OutputStream out = this.proxyClient.getOutputStream();
		out.write(cmd.getBytes(StandardCharsets.UTF_8));
		out.flush();
		return readMessage();
	}

	@Override
	protected void submit(byte[] bytes) throws Exception {
		OutputStream out = this.proxyClient.getOutputStream();
		out.write(bytes);
		out.flush();
	}
	
	/**
	 * Fills buf up to and including the first NUL and returns the byte count. A stream that ends
	 * before any byte arrives closes the socket and throws.
	 */
	private int readSegment(byte[] buf) throws Exception {
		InputStream in = this.proxyClient.getInputStream();
		int c;
		int i = 0;
		int len = buf.length;
		while ((c = in.read()) != -1 && i < len) {
			buf[i++] = (byte) c;
			if (c == 0) {
				break;
			}
		}
		if (i == 0) {
			this.proxyClient.close();
			throw new Exception("Socket closed");
		}
		return i;
	}
	
	/**
	 * Does the same as the array variant but collects up to max bytes in a growing buffer.
	 */
	private byte[] readSegment(long max) throws Exception {
		InputStream in = this.proxyClient.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		long i = 0;
		int c;
		while (i < max && (c = in.read()) != -1) {
			out.write(c);
			i++;
			if (c == 0) {
				break;
			}
		}
		if (i == 0) {
			this.proxyClient.close();
			throw new Exception("Socket closed");
		}
		return out.toByteArray();
	}
	
	@Override
	public DbgpIncomingMessage readMessage() throws Exception {
		// The length header must fit in 100 bytes. For example, the bytes "42\0" give count 3,
		// part "42" and length 42, so 43 bytes are then read.
		byte[] buf = new byte[100];
		int count = readSegment(buf);
		byte[] header = new byte[count];
		System.arraycopy(buf, 0, header, 0, count);
		String part = new String(buf, 0, count - 1); // minus the NULL
		int length = Integer.parseInt(part, 10);
		if (length < 0) {
			throw new Exception("Invalid response size");
		}
		// The extra byte is the NUL that ends the body, so a NUL earlier in the body makes the
		// sizes mismatch.
		byte[] data = readSegment((long) length + 1);
		count = data.length;
		if (count - 1 != length) {
			throw new Exception("Response size mismatched");
		}
		return new DbgpIncomingMessage(header, data);
	}
}
