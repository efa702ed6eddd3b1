package com.ixvodex.x3.comm.client.sadfsq;

import com.ixvodex.x3.comm.util.CCommException;

/**
 * A file on the X3 server: either folder, directory, name and extension (the server places it
 * under the folder), or a path on the server (folder empty).
 */
public class CSadFsqFile {

	private final String pFolder;
	private final String pDir;
	private final String pName;
	private final String pExt;

	/** A file of an X3 folder, e.g. ("SEED", "TRT", "MYPROG", "src"). */
	public CSadFsqFile(String aFolder, String aDir, String aName, String aExt) {
		pFolder = nonNull(aFolder);
		pDir = nonNull(aDir);
		pName = nonNull(aName);
		pExt = nonNull(aExt);
	}

	/**
	 * A file given by its path on the server, e.g. "/x3/SEED/tmp/MYPROG.tra".
	 *
	 * @throws CCommException when the describer names no file
	 */
	public CSadFsqFile(String aFileDescriber) throws CCommException {
		// Backslashes become slashes so both separators split alike. A null describer becomes ""
		// and throws below.
		String wPath = (aFileDescriber == null) ? "" : aFileDescriber.trim().replace('\\', '/');
		int wSlash = wPath.lastIndexOf('/');
		String wFile = wPath.substring(wSlash + 1);
		// An empty describer, or one ending with a slash, names no file.
		if (wFile.isEmpty()) {
			throw new CCommException(CCommException.WHY_PROTOCOL, "No file in the describer [" + aFileDescriber + "]");
		}
		int wDot = wFile.lastIndexOf('.');
		pFolder = "";
		// The directory keeps its trailing slash. "/x3/SEED/tmp/MYPROG.tra" gives "/x3/SEED/tmp/".
		pDir = (wSlash >= 0) ? wPath.substring(0, wSlash + 1) : "";
		// A dot at position 0 belongs to the name: ".profile" gives name ".profile" and no
		// extension.
		pName = (wDot > 0) ? wFile.substring(0, wDot) : wFile;
		pExt = (wDot > 0) ? wFile.substring(wDot + 1) : "";
	}

	private static String nonNull(String aText) {
		return (aText == null) ? "" : aText;
	}

	/** @return folder/dir/name.ext, or the path on the server */
	public String getCanonicalPath() {
		// ("SEED", "TRT", "MYPROG", "src") gives "SEED/TRT/MYPROG.src". A slash follows the
		// directory only when it lacks one.
		StringBuilder wSB = new StringBuilder();
		if (!pFolder.isEmpty()) {
			wSB.append(pFolder).append('/');
		}
		if (!pDir.isEmpty()) {
			wSB.append(pDir);
			if (!pDir.endsWith("/")) {
				wSB.append('/');
			}
		}
		wSB.append(pName);
		if (!pExt.isEmpty()) {
			wSB.append('.').append(pExt);
		}
		return wSB.toString();
	}

	public String getDir() {
		return pDir;
	}

	public String getExt() {
		return pExt;
	}

	public String getFolder() {
		return pFolder;
	}

	public String getName() {
		return pName;
	}

	@Override
	public String toString() {
		return getCanonicalPath();
	}
}
