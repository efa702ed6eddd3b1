/*
 * A gzip-compressed TAR nested in another archive. It reuses every TAR lookup and changes only
 * getTarInputStream, which wraps the parent's stream for this entry in a GZIPInputStream before
 * the TAR reader.
 */
package com.ixvodex.util.archive;

import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;

public class CXFileArchNodeTgz extends CXFileArchNodeTar implements IXArchive {

	private static final long serialVersionUID = 1626661796854920199L;

	public static final EArchKind ARCHKIND = EArchKind.TGZ;

	public CXFileArchNodeTgz(IXArchive aFileArch, String path, String subPath) {
		super(aFileArch, path, subPath);
	}
	
	@Override
	public EArchKind getArchKind() {
		return ARCHKIND;
	}
	
	@Override
	protected TarArchiveInputStream getTarInputStream() throws Exception {
	
		InputStream wIn = new GZIPInputStream(getFileArch().getInputStreamEntry(getSubPath()));
		return new TarArchiveInputStream(wIn);
	}
}
