/*
 * A directory entry in an archive; its sub-path ends with '/', which the name and parent
 * calculations drop first.
 */
package com.ixvodex.util.archive;

public class CXFileArchNodeD extends CXFileArchNode {

	public static final EArchNodeKind ARCHNODEKIND = EArchNodeKind.DIR;
	private static final long serialVersionUID = -7049089970779565184L;
	
	public CXFileArchNodeD(IXArchive aFileArch, String path, String subPath) {
		super(aFileArch, path, subPath);
	}
	
	@Override
	public EArchNodeKind getNodeKind() {
		return ARCHNODEKIND;
	}

	@Override
	public String getParent() {

		String wSubPath = getSubPath();

		// Drops the trailing '/' first, so 'a/b/' gives the parent 'a/' rather than 'a/b/'; a
		// top-level 'a/' gives an empty string.
		if (wSubPath.charAt(wSubPath.length()-1) == CXFileArchNode.ARCHFILE_SEP) {
			wSubPath = wSubPath.substring(0, wSubPath.length()-1);
		}

		int wPos = wSubPath.lastIndexOf(CXFileArchNode.ARCHFILE_SEP);
		
		return (wPos != -1) ? wSubPath.substring(0, wPos + 1) : "";
	}

	@Override
	public boolean isDirectory() {
		return true;
	}
	
	public boolean isMetaInf() {
		return getName().equals("META-INF");
	}
}
