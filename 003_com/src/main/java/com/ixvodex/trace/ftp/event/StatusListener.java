package com.ixvodex.trace.ftp.event;

import java.util.EventListener;

/**
 * Receives the status replies of a remote (FTP) server.
 */
public interface StatusListener extends EventListener {

	/**
	 * Each event carries one status reply as its message text.
	 */
	public void statusReceived(StatusEvent event);
}
