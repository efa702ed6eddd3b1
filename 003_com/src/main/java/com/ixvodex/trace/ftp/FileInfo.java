package com.ixvodex.trace.ftp;

/**
 * Description of a file of a remote (FTP) folder.
 */
public class FileInfo {

	private final String pName;

	public FileInfo(String aName) {
		super();
		// The name is kept as given, null included.
		pName = aName;
	}

	public String getName() {
		return pName;
	}
}
