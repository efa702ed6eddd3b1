package com.ixvodex.util.rsrc;

/**
 * Relative path of a resource: its directory and its name.
 */
public class CXRsrcUriPath {

	private final CXRsrcUriDir pDir;
	private final String pName;

	public CXRsrcUriPath(CXRsrcUriDir aDir, String aName) {
		// A null directory becomes the empty one, so getPath can always test it.
		pDir = (aDir == null) ? new CXRsrcUriDir("") : aDir;
		pName = aName;
	}

	public CXRsrcUriDir getDir() {
		return pDir;
	}

	public String getName() {
		return pName;
	}

	/**
	 * @return "dir/name", or the name alone when the directory is empty.
	 */
	public String getPath() {
		// Example: directory "GEN/ALL" and name "a.txt" give "GEN/ALL/a.txt".
		return pDir.isEmpty() ? pName : pDir.getPath() + '/' + pName;
	}

	@Override
	public String toString() {
		return getPath();
	}
}
