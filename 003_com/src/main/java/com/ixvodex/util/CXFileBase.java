package com.ixvodex.util;

import java.io.File;

/**
 * Base of the files and directories of the package: a java.io.File that knows its parent
 * directory as a CXFileDir.
 */
public class CXFileBase extends File {

	private static final long serialVersionUID = -2931542210917264051L;

	public CXFileBase(File aFile) {
		// Only the path is kept, so any File subclass passed in becomes a CXFileBase of the same
		// path.
		super(aFile.getPath());
	}

	public CXFileBase(File aParent, String aName) {
		super(aParent, aName);
	}

	public CXFileBase(String aPath) {
		super(aPath);
	}

	public CXFileBase(String aParent, String aName) {
		super(aParent, aName);
	}

	/**
	 * @return the directory holding this file (from its absolute path), null for a root.
	 */
	public CXFileDir getParentDirectory() {
		// The path is made absolute first, so a bare name like "a.txt" still has a parent: the
		// current directory.
		String wParent = getAbsoluteFile().getParent();
		return (wParent == null) ? null : new CXFileDir(wParent);
	}
}
