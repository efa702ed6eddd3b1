/*
 * Accepts archive entries whose depth inside the archive stays within a maximum, then applies an
 * optional further filter.
 */
package com.ixvodex.util.archive;

import com.ixvodex.util.CXFileFilterSubLevel;
import com.ixvodex.util.CXStringUtils;

import java.io.File;
import java.io.FileFilter;

public class CXFileArchFilterSubLevel extends CXFileFilterSubLevel implements FileFilter {

	public CXFileArchFilterSubLevel(int aMaxSubLevel) {
		this(aMaxSubLevel, null);
	}

	public CXFileArchFilterSubLevel(int aMaxSubLevel, FileFilter subFileFilter) {
		super(aMaxSubLevel, subFileFilter, true);
	}

	@Override
	public boolean accept(File aFile) {
		String wPath = aFile.getAbsolutePath();
		int wPos = wPath.indexOf(CXFileArchNode.ARCHPATH_SEP);
		if (wPos > -1) {
			// Skips the ARCHPATH_SEP character and the file separator that new File(compositePath,
			// name) inserts after it, leaving only the entry path.
			wPath = wPath.substring(wPos + 2);
		}

		int wLevel = CXStringUtils.countChar(wPath, File.separatorChar);
		// Depth is the count of separators: with maximum 1, 'x.txt' (depth 0) passes, while
		// 'd/x.txt' (depth 1) fails because it does not end with a separator.
		boolean wOK = (wLevel < getMaxSubLevel()) || ((wLevel == getMaxSubLevel()) && (wPath.charAt(wPath.length() - 1) == File.separatorChar));

		if (wOK && hasSubFileFilter()) {
			wOK = getSubFileFilter().accept(aFile);
		}

		return wOK;
	}
}
