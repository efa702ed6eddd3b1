/*
 * Unchecked exception for connector failures; each constructor passes its arguments straight to
 * RuntimeException.
 */
package com.zenvonor.x3.xdt.common.core.connector;

public class XdtConnectorError extends RuntimeException {

	public XdtConnectorError() {
		super();
	}

	public XdtConnectorError(String message) {
		super(message);
	}

	public XdtConnectorError(Throwable cause) {
		super(cause);
	}

	public XdtConnectorError(String message, Throwable cause) {
		super(message, cause);
	}

	public XdtConnectorError(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}
}
