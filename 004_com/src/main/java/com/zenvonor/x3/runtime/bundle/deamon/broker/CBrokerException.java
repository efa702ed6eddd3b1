/*
 * Exception raised by the broker, tagged with a numeric reason; whyToString names the two broker
 * codes and defers any other code to CException.
 */
package com.zenvonor.x3.runtime.bundle.deamon.broker;

import com.ixvodex.util.CException;

public class CBrokerException extends CException {

	private static final long serialVersionUID = 1L;

	/**
	 * Raised when an identifier is null or lacks the "[X3=" prefix or "]" suffix.
	 */
	public static final int ID_ERROR = 101;

	/**
	 * Raised when a well-formed identifier has no cached instance.
	 */
	public static final int OBJECT_NOT_FOUND = 102;

	public CBrokerException(int aWhy) {
		super(aWhy);
	}

	public CBrokerException(int aWhy, String aMessage) {
		super(aWhy, aMessage);
	}

	public CBrokerException(int aWhy, Throwable aThrowable) {
		super(aWhy, aThrowable);
	}

	public CBrokerException(int aWhy, String aMessage, Throwable aThrowable) {
		super(aWhy, aMessage, new Object[] { aThrowable });
	}

	@Override
	public String whyToString(int aWhy) {
		switch (aWhy) {
		case CBrokerException.ID_ERROR:
			// Identifier format is incorrect
			return "ID_ERROR";
		case CBrokerException.OBJECT_NOT_FOUND:
			// Object is not found in the Broker
			return "OBJECT_NOT_FOUND";
		default:
			return super.whyToString(aWhy);
		}
	}

}
