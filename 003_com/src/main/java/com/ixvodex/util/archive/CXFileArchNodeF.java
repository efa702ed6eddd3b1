/*
 * A plain file entry in an archive, with a check for whether its name is exactly MANIFEST.MF.
 */
package com.ixvodex.util.archive;

public class CXFileArchNodeF extends CXFileArchNode {

	public static final EArchNodeKind ARCHNODEKIND = EArchNodeKind.FILE;
	private static final long serialVersionUID = 8601952256342617800L;

	public CXFileArchNodeF(IXArchive aFileArch, String path, String subPath) {
		super(aFileArch, path, subPath);
	}
	
	@Override
	public EArchNodeKind getNodeKind() {
		return ARCHNODEKIND;
	}
	
	public boolean isManifest() {
		return getName().equals("MANIFEST.MF");
	}
}
