package com.ixvodex.util;

import java.io.File;
import java.io.FileFilter;

/**
 * Depth filter: accepts the paths holding fewer than aMaxSubLevel separators, and, when asked,
 * the directories at exactly that depth. An optional sub filter must accept the file too.
 */
public class CXFileFilterSubLevel implements FileFilter {

	private final boolean pAcceptDirAtMaxLevel;
	private final int pMaxSubLevel;
	private final FileFilter pSubFileFilter;

	public CXFileFilterSubLevel(int aMaxSubLevel, FileFilter aSubFileFilter, boolean aAcceptDirAtMaxLevel) {
		pMaxSubLevel = aMaxSubLevel;
		pSubFileFilter = aSubFileFilter;
		pAcceptDirAtMaxLevel = aAcceptDirAtMaxLevel;
	}

	@Override
	public boolean accept(File aFile) {
		// The level is the number of separators in the path as the filter receives it. Relative
		// and absolute paths of one file get different levels. For example, "a/b/c.txt" on a '/'
		// system is level 2.
		String wPath = aFile.getPath();
		int wLevel = 0;
		for (int wI = 0; wI < wPath.length(); wI++) {
			if (wPath.charAt(wI) == File.separatorChar)
				wLevel++;
		}
		// With a maximum of 2, "a/b" (level 1) passes. "a/b/c" (level 2) passes only if it is a
		// directory and the flag is set.
		boolean wOK = (wLevel < pMaxSubLevel) || (pAcceptDirAtMaxLevel && (wLevel == pMaxSubLevel) && aFile.isDirectory());
		// The sub filter is asked only once the depth test has passed.
		if (wOK && hasSubFileFilter()) {
			wOK = pSubFileFilter.accept(aFile);
		}
		return wOK;
	}

	public int getMaxSubLevel() {
		return pMaxSubLevel;
	}

	public FileFilter getSubFileFilter() {
		return pSubFileFilter;
	}

	public boolean hasSubFileFilter() {
		return pSubFileFilter != null;
	}

	public boolean isAcceptDirAtMaxLevel() {
		return pAcceptDirAtMaxLevel;
	}

	@Override
	public String toString() {
		return "SubLevel<" + pMaxSubLevel + ((pSubFileFilter == null) ? "" : " and " + pSubFileFilter);
	}
}
