/*
 * A ZIP archive nested inside another archive, with two read paths. getDataEntryInBytes copies the
 * nested ZIP's bytes to a temporary file, opens it as a ZipFile to find the entry by name, then
 * closes and deletes the file. getInputStreamEntry instead scans an in-memory copy with
 * ZipArchiveInputStream until an entry name matches.
 */
package com.ixvodex.util.archive;

import com.ixvodex.util.CXFile;
import com.ixvodex.util.CXFileDir;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipFile;

public class CXFileArchNodeZip extends CXFileArchNodeA implements IXArchive {

	public static final EArchKind ARCHKIND = EArchKind.ZIP;

	private static final long serialVersionUID = 18703152496126384L;

	public CXFileArchNodeZip(IXArchive aFileArch, String path, String subPath) {
		super(aFileArch, path, subPath);
	}
	
	/**
	 * The temporary name is the name without extension, '_', a random character, the current time
	 * in milliseconds, then the ZIP extension.
	 */
	private String calcFileName() {

		StringBuilder wSB = new StringBuilder();
		
		wSB.append(getNameWithoutExt());
		wSB.append('_');
		wSB.append(calcFilenamePart2());
		wSB.append(calcFilenamePart3());
		wSB.append(EArchKind.ZIP.getExt());
		
		return wSB.toString();
	}
	
	private char calcFilenamePart2() {

		// Math.random()*26 truncates to 0..25, giving character codes 64 to 89; for example,
		// 0.5*26 = 13 gives 77, which is 'M'.
		int wVal = new Double(Math.random() * 26).intValue();
		return (char) (64+wVal);
	}
	
	private String calcFilenamePart3() {
		return String.valueOf(System.currentTimeMillis());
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
	
	private CXFile expandInTemp() throws Exception {

		byte[] wBuff = getFileArch().getDataEntryInBytes(getSubPath());

		CXFile wTmpFile = new CXFile(CXFileDir.getTempDir(), calcFileName());

		wTmpFile.writeAll(wBuff);
		return wTmpFile;
	}

	@Override
	public EArchKind getArchKind() {
		return ARCHKIND;
	}

	@Override
	public byte[] getDataEntryInBytes(String aEntrySubPath) throws Exception {

		CXFile wTmpFile = expandInTemp();	
		ZipFile wZipeFile = new ZipFile(wTmpFile);

		ZipArchiveEntry wZipEntry = wZipeFile.getEntry(aEntrySubPath);

		InputStream wZipIS = wZipeFile.getInputStream(wZipEntry);

		// readOneFile reads exactly this size and closes the entry stream before the ZipFile is
		// closed.
		Long wReadSize = wZipEntry.getSize();
		byte[] wBuff = CXFileArch.readOneFile(wZipIS, wReadSize);

		wZipeFile.close();
		// The temporary copy is deleted only after the ZipFile has been closed.
		wTmpFile.delete();

		return wBuff;
	}

	@Override
	public InputStream getInputStreamEntry(String aEntrySubPath) throws Exception {

		ZipArchiveInputStream wZipIS = getZipInputStream();

		ZipArchiveEntry wZipEntry = wZipIS.getNextZipEntry();
		while ((wZipEntry != null) && !wZipEntry.getName().equals(aEntrySubPath)) {
			wZipEntry = wZipIS.getNextZipEntry();
		}

		// Positioned at the start of the matching entry's data, or past the last entry if no name
		// matched; the caller must close it.
		return wZipIS;
	}

	protected InputStream getInternalIS() throws Exception {
		// Loads the whole nested ZIP into memory from the parent archive.
		return new ByteArrayInputStream(getFileArch().getDataEntryInBytes(getSubPath()));
	}

	protected ZipArchiveInputStream getZipInputStream() throws Exception {
		return new ZipArchiveInputStream(getInternalIS());
	}
}
