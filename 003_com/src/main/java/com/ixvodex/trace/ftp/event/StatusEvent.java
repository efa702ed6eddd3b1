package com.ixvodex.trace.ftp.event;

import java.util.EventObject;

/**
 * Status reply of a remote (FTP) server, e.g. "226 Transfer complete": its first digit tells
 * success (2) or not.
 */
public class StatusEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final String pMessage;

	public StatusEvent(Object aSource, String aMessage) {
		super(aSource);
		// The message is kept as received, status code included, so listeners can test its first
		// digit.
		pMessage = aMessage;
	}

	public String getMessage() {
		return pMessage;
	}
}
