/*
 * Carries the list of files of a remote folder from its source to each RemoteFileListListener, as
 * a standard EventObject.
 */
package com.ixvodex.trace.ftp.event;

import com.ixvodex.trace.ftp.FileInfo;

import java.util.EventObject;
import java.util.Vector;

/**
 * List of the files of a remote (FTP) folder.
 */
public class RemoteFileListEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final Vector<FileInfo> pRemoteFileInfo;

	public RemoteFileListEvent(Object aSource, Vector<FileInfo> aRemoteFileInfo) {
		super(aSource);
		// Keeps the caller's Vector itself, not a copy: later changes to it show through
		// getRemoteFileInfo.
		pRemoteFileInfo = aRemoteFileInfo;
	}

	public Vector<FileInfo> getRemoteFileInfo() {
		return pRemoteFileInfo;
	}
}
