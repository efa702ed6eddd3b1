/*
 * A TAR archive nested inside another archive, read by streaming. Its data comes from the parent
 * archive's stream for this entry. Each lookup opens a fresh TarArchiveInputStream and scans
 * entries in order until a name equals the requested sub-path exactly.
 */
package com.ixvodex.util.archive;

import com.ixvodex.util.CXFileDir;

import java.io.InputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;

public class CXFileArchNodeTar extends CXFileArchNodeA implements IXArchive {

	public static final EArchKind ARCHKIND = EArchKind.TAR;

	private static final long serialVersionUID = 6338869716116572620L;

	public CXFileArchNodeTar(IXArchive aFileArch, String path, String subPath) {
		super(aFileArch, path, subPath);
	}
	
	@Override
	public void decompress(CXFileDir aDir, String entrySubPath) throws Exception {
		throw new Exception("not implemented");
	}

	@Override
	public void decompress(CXFileDir dir, String entrySubPath, String entry) throws Exception {
	}

	@Override
	public void decompressAll(CXFileDir aDir) throws Exception {
		throw new Exception("not implemented");
	}

	@Override
	public EArchKind getArchKind() {
		return ARCHKIND;
	}

	@Override
	public byte[] getDataEntryInBytes(String aEntrySubPath) throws Exception {

		TarArchiveInputStream wTarIS = getTarInputStream();

		TarArchiveEntry wTarEntry;
		// The condition both advances and tests, so the body stays empty; it stops at the matching
		// entry or at the end of the archive.
		while (((wTarEntry = wTarIS.getNextTarEntry()) != null) && !wTarEntry.getName().equals(aEntrySubPath)) {
		}

		// readOneFile reads the entry's size and then closes the whole TAR stream.
		return CXFileArch.readOneFile(wTarIS, wTarEntry.getSize());
	}

	@Override
	public InputStream getInputStreamEntry(String aEntrySubPath) throws Exception {

		TarArchiveInputStream wTarIS = getTarInputStream();

		TarArchiveEntry wTarEntry = wTarIS.getNextTarEntry();
		while ((wTarEntry != null) && !wTarEntry.getName().equals(aEntrySubPath)) {
			wTarEntry = wTarIS.getNextTarEntry();
		}

		// Returns the TAR stream positioned at the start of the matching entry's data; the caller
		// owns the stream and must close it.
		return wTarIS;
	}

	protected InputStream getInternalIS() throws Exception {
		return getFileArch().getInputStreamEntry(getSubPath());
	}

	/**
	 * CXFileArchNodeTgz overrides this to add gzip decompression; both lookup methods go through
	 * here.
	 */
	protected TarArchiveInputStream getTarInputStream() throws Exception {
		return new TarArchiveInputStream(getInternalIS());
	}
}
