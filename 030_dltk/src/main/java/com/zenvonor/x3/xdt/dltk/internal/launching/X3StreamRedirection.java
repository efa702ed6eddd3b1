/*
 * Copies bytes one at a time from one socket to another, meant to run on its own thread. Each run
 * of printable characters is echoed to standard output, prefixed with the given name.
 */
package com.zenvonor.x3.xdt.dltk.internal.launching;

import java.io.IOException;
import java.net.Socket;

public class X3StreamRedirection implements Runnable {
	
	private final Socket from;
	private final Socket to;
	private final String name;

	public X3StreamRedirection(Socket from, Socket to, String name) {
		this.from = from;
		this.to = to;
		this.name = name;
	}
	
	public void run() {
		try {
			StringBuffer buf = new StringBuffer();
			// The loop ends on end of stream or on an I/O error. isConnected stays true after a
			// socket closes, so it does not detect closing on its own.
			while (from.isConnected() && to.isConnected()) {
				int b = read();
				if (b < 0) {
					break;
				}
				// Bytes below 32, such as newline or NUL, flush the buffered text as one log line.
				// They are forwarded to the target socket but not logged themselves.
				if (b < 32) {
					if (buf.length() != 0) {
						System.out.println(name + " : " + buf);
						buf = new StringBuffer();
					}
				} else {
					buf.append((char)b);
				}
				to.getOutputStream().write(b);
			}
		} catch (IOException e) {
		}
		System.out.println("End '"+name+"' redirection");
	}
	
	/**
	 * Protected so a subclass can change where bytes are read from.
	 */
	protected int read() throws IOException {
		return from.getInputStream().read();
	}

}
