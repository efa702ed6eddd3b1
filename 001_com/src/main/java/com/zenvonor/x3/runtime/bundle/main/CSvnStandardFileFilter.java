/*
 * Accepts every file or directory whose name does not contain ".svn" anywhere, so "x.svn.bak" is
 * rejected as well.
 */
package com.zenvonor.x3.runtime.bundle.main;

import java.io.File;
import java.io.FileFilter;

/**
 * <p>
 * File filter
 * </p>
 */
class CSvnStandardFileFilter implements FileFilter {
	private static final String SVN_DIR_NAME = ".svn";
	
	public 
	CSvnStandardFileFilter() {
	}

	public boolean accept(File aFile) {
		return isNotSvnDir(aFile);
	}

	private boolean isNotSvnDir(File aFile) {
		return aFile.getName().lastIndexOf(SVN_DIR_NAME) == -1;
	}
}
