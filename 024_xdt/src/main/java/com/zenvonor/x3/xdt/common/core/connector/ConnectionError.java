package com.zenvonor.x3.xdt.common.core.connector;

/**
 * The X3 server could not be reached or refused the connection.
 */
public class ConnectionError extends XdtConnectorError {

	/**
	 * Raised when no connection is made, as opposed to ExecutionError for a failed call.
	 */
	public ConnectionError(String message) {
		super(message);
	}

	public ConnectionError(Throwable cause) {
		super(cause);
	}

	public ConnectionError(String message, Throwable cause) {
		super(message, cause);
	}
}
