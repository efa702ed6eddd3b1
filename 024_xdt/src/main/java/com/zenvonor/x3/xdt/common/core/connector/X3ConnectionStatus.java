package com.zenvonor.x3.xdt.common.core.connector;

/**
 * Outcome of a connection check: whether the connection could be opened, and the session's status
 * message.
 */
public class X3ConnectionStatus {

	/**
	 * Until set, connected is false and the message is null.
	 */
	private boolean connected;
	private String message;

	public boolean isConnected() {
		return this.connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public String getMessage() {
		return this.message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
