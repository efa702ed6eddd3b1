/*
 * A JAR archive on disk, read entirely through the inherited ZIP code; only the reported kind
 * differs.
 */
package com.ixvodex.util.archive;

import com.ixvodex.util.CXFileDir;

import java.io.File;

public class CXFileArchJar extends CXFileArchZip {

	public static final EArchKind ARCHKIND = EArchKind.JAR;

	private static final long serialVersionUID = -2169859453549233887L;

	public CXFileArchJar(CXFileDir parentDir, String fileName) {
		super(parentDir, fileName);
	}

	public CXFileArchJar(File aFile) {
		super(aFile);
	}

	public CXFileArchJar(String aPath) {
		super(aPath);
	}

	@Override
	public EArchKind getArchKind() {
		return ARCHKIND;
	}
}
