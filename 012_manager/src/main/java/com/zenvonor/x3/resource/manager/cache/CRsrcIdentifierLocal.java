/*
 * Describes a resource found on disk: the parent class keeps extension, name and full path, and
 * this class adds folder, solution, a directory flag and a modification date.
 */
package com.zenvonor.x3.resource.manager.cache;

import com.zenvonor.x3.shared.bundles.rsrc.context.IRsrcIdentifierLocal;

import java.util.Date;

public class CRsrcIdentifierLocal extends CRsrcIdentifierAbs implements IRsrcIdentifierLocal {

	private String folder;
	private String solution;
	private Boolean isDirectory;
	private Date timeStamp;

	public CRsrcIdentifierLocal() {
		//Default
	}

	/**
	 * Folder and solution can be set only here; the no-argument constructor leaves them, the flag
	 * and the date null.
	 */
	public CRsrcIdentifierLocal(String aExtension, String aFolder, String aName, String aSolution, String aFullPaths) {
		super();
		this.setExtension(aExtension);
		this.folder = aFolder;

		this.setName(aName);
		this.solution = aSolution;

		this.setFullPath(aFullPaths);
	}

	public String getFolder() {
		return this.folder;
	}

	public String getSolution() {
		return solution;
	}

	/**
	 * Boxed Boolean, so this returns null until setIsDirectory is called.
	 */
	public Boolean isDirectory() {
		return isDirectory;
	}

	public void setIsDirectory(Boolean isDirectory) {
		this.isDirectory = isDirectory;
	}

	public void setTimeStamp(Date lastModified) {
		this.timeStamp = lastModified;

	}

	public Date getTimeStamp() {
		return timeStamp;
	}

}
