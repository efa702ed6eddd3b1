/*
 * A JAR nested in another archive, read through the inherited nested-ZIP code; only the reported
 * kind differs.
 */
package com.ixvodex.util.archive;

public class CXFileArchNodeJar extends CXFileArchNodeZip implements IXArchive {
	
	public static final EArchKind ARCHKIND = EArchKind.JAR;
	private static final long serialVersionUID = -3006103029332454435L;
	

	public CXFileArchNodeJar(IXArchive aFileArch, String path, String subPath) {
		super(aFileArch, path, subPath);
	}

	@Override
	public EArchKind getArchKind() {
		return ARCHKIND;
	}
}
