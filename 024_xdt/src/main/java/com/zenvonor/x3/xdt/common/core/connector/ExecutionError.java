package com.zenvonor.x3.xdt.common.core.connector;

/**
 * A call on the X3 server failed once connected.
 */
public class ExecutionError extends XdtConnectorError {

	/**
	 * Raised for a call that fails after the connection is open.
	 */
	public ExecutionError(String message) {
		super(message);
	}

	public ExecutionError(Throwable cause) {
		super(cause);
	}

	public ExecutionError(String message, Throwable cause) {
		super(message, cause);
	}
}
