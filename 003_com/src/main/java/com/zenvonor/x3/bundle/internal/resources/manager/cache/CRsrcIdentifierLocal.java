/*
 * Identifies a resource on local disk, adding folder, solution, directory flag and modification
 * date to the name, extension and full path kept by CRsrcIdentifierAbs.
 */
package com.zenvonor.x3.bundle.internal.resources.manager.cache;

import com.zenvonor.x3.bundle.resources.manager.cache.IRsrcIdentifierLocal;

import java.util.Date;

public class CRsrcIdentifierLocal extends CRsrcIdentifierAbs implements IRsrcIdentifierLocal {
	private String folder;
	/**
	 * Boxed, so isDirectory returns null until setIsDirectory is called.
	 */
	private Boolean isDirectory;

	private String solution;

	private Date timeStamp;

	public CRsrcIdentifierLocal() {
	}

	/**
	 * Name, extension and full path go through inherited setters; the timestamp and directory flag
	 * are left unset.
	 */
	public CRsrcIdentifierLocal(String aExtension, String aFolder, String aName, String aSolution, String aFullPaths) {
		setExtension(aExtension);
		folder = aFolder;
		setName(aName);
		solution = aSolution;
		setFullPath(aFullPaths);
	}

	@Override
	public String getFolder() {
		return folder;
	}

	@Override
	public String getSolution() {
		return solution;
	}

	@Override
	public Date getTimeStamp() {
		return timeStamp;
	}

	@Override
	public Boolean isDirectory() {
		return isDirectory;
	}

	public void setIsDirectory(Boolean isDirectory) {
		this.isDirectory = isDirectory;
	}

	public void setTimeStamp(Date lastModified) {
		this.timeStamp = lastModified;

	}

}
