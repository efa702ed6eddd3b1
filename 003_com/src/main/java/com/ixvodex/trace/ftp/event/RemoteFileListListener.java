package com.ixvodex.trace.ftp.event;

import java.util.EventListener;

/**
 * Receives the lists of the files of a remote (FTP) folder.
 */
public interface RemoteFileListListener extends EventListener {

	/**
	 * event.getRemoteFileInfo() holds the files and event.getSource() the sender.
	 */
	public void remoteFileListReceived(RemoteFileListEvent event);
}
