package com.ixvodex.util.rsrc;

/**
 * Relative directory of a resource, its parts separated by '/' ("GEN/ALL/PAR"); '\' is read as
 * '/', and separators at both ends are dropped.
 */
public class CXRsrcUriDir {

	private final String pPath;

	public CXRsrcUriDir(String aPath) {
		// Example: "\GEN\ALL\" gives "GEN/ALL". Doubled inner separators such as "A//B" are kept.
		String wPath = (aPath == null) ? "" : aPath.replace('\\', '/');
		int wStart = 0;
		int wEnd = wPath.length();
		while (wStart < wEnd && wPath.charAt(wStart) == '/')
			wStart++;
		while (wEnd > wStart && wPath.charAt(wEnd - 1) == '/')
			wEnd--;
		pPath = wPath.substring(wStart, wEnd);
	}

	/**
	 * @return this directory followed by aSubDir.
	 */
	public CXRsrcUriDir concat(CXRsrcUriDir aSubDir) {
		if (aSubDir == null || aSubDir.isEmpty())
			return this;
		if (isEmpty())
			return aSubDir;
		// The constructor normalises the joined path again.
		return new CXRsrcUriDir(pPath + '/' + aSubDir.pPath);
	}

	public String getPath() {
		return pPath;
	}

	public boolean isEmpty() {
		return pPath.isEmpty();
	}

	@Override
	public String toString() {
		return pPath;
	}
}
