/*
 * Represents an archive file on disk and holds the behaviour shared by every archive kind. The
 * newArch factory picks the concrete subclass from the path. Subclasses supply listing, entry
 * streams and entry bytes. Entries are exposed as nodes built under the composite path, which is
 * the absolute path followed by ARCHPATH_SEP. Entries that are themselves archives become archive
 * nodes, so nested archives can be walked. The scan methods and getMyFiles all funnel into the
 * abstract getFiles with different settings.
 */
package com.ixvodex.util.archive;

import com.ixvodex.util.CXFile;
import com.ixvodex.util.CXFileBase;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXFileText;
import com.ixvodex.util.CXSortListFiles;
import com.ixvodex.util.IXFilesContainer;

import java.io.File;
import java.io.FileFilter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.compress.archivers.ArchiveEntry;

public abstract class CXFileArch extends CXFile implements IXFilesContainer, IXArchive {

	private static final long serialVersionUID = 5475030944661780215L;

	/**
	 * Value for the aWithFiles argument of getFiles; scanAllDirs passes its negation so that only
	 * directories are listed.
	 */
	public static final boolean WITH_FILES = true;
	
	public static CXFileArch newArch(File aFile) throws Exception {
		return newArch(aFile.getAbsolutePath());
	}

	public static CXFileArch newArch(String aPath) throws Exception {

		// A null or empty path gives null rather than an exception, as does a path that no kind
		// matches.
		if ((aPath == null) || (aPath.length()==0)) {
			return null;
		}
			
		// Kinds are tested in the order ZIP, JAR, TGZ, TAR and the first match wins, so reordering
		// can change the class chosen for a path that several kinds accept.
		if (CXFileArchZip.ARCHKIND.match(aPath)) {
			return new CXFileArchZip(aPath);
		}

		if (CXFileArchJar.ARCHKIND.match(aPath)) {
			return new CXFileArchJar(aPath);
		}

		if (CXFileArchTgz.ARCHKIND.match(aPath)) {
			return new CXFileArchTgz(aPath);
		}

		if (CXFileArchTar.ARCHKIND.match(aPath)) {
			return new CXFileArchTar(aPath);
		}

		return null;
	}

	/**
	 * Reads exactly aSize bytes into a new array and always closes aIS, even on failure, so the
	 * caller must not use the stream afterwards. If the stream ends early, the array keeps its
	 * full size and the unread tail stays zero.
	 */
	static byte[] readOneFile(InputStream aIS, Long aSize) throws Exception {
		byte[] wData;
		try {

			int wSize = aSize.intValue();

			if (wSize < 0) {
				throw new Exception("Unable to read less than 0 byte !");
			}

			wData = new byte[wSize];
			if (wSize == 0) {
				return wData;
			}

			int wOffset = 0;
			int wRead = 0;

			int wLen = wSize;
			// One read may return fewer bytes than asked, so the offset advances until the array
			// is full; for example, size 10 may be read as 6 then 4.
			while (wLen > 0) {
				wRead = aIS.read(wData, wOffset, wLen);
				if (wRead < 0) {
					return wData;
				}
				wOffset += wRead;
				wLen -= wRead;
			}
		} finally {
			aIS.close();
		}
		return wData;
	}

	protected CXFileArch(CXFileDir parentDir, String fileName) {
		super(parentDir, fileName);
	}

	protected CXFileArch(File aFile) {
		super(aFile);
	}

	protected CXFileArch(String aFullPath) {
		super(aFullPath);
	}

	@Override
	public String getArchAbsolutePath() {
		return getAbsolutePath();
	}

	@Override
	public abstract EArchKind getArchKind();

	@Override
	public String getArchKindName() {
		return getArchKind().name();
	}

	@Override
	public String getArchCompositePath() {
		return getAbsolutePath() + CXFileArchNode.ARCHPATH_SEP;
	}

	@Override
	public IXArchive getParentArch() {
		return this;
	}

	@Override
	public abstract byte[] getDataEntryInBytes(String aEntrySubPath) throws Exception;

	@Override
	public String getDataEntryInString(String aEntrySubPath) throws Exception {
		return getDataEntryInString(aEntrySubPath, null);
	}

	@Override
	public String getDataEntryInString(String aEntrySubPath, String aDefaultEncoding) throws Exception {

		byte[] wData = getDataEntryInBytes(aEntrySubPath);
		return new String(wData, CXFileText.readEncoding(wData, aDefaultEncoding));
	}

	public List<File> getFiles(FileFilter aFilter) throws Exception {
		return getFiles(new ArrayList<File>(), aFilter, CXFileArch.WITH_FILES, true, false);
	}

	public abstract List<File> getFiles(List<File> aList, FileFilter aFilter, boolean aWithFiles, boolean aWithDirs, boolean aInstanciateTxtFiles) throws Exception;

	@Override
	public abstract InputStream getInputStreamEntry(String aEntrySubPath) throws Exception;

	@Override
	public ArrayList<File> getMyFiles(FileFilter aFilter, boolean aWithDirs, boolean aInstanciateTxtFiles) throws Exception {
		List<File> wList = new ArrayList<>();
		if (aFilter == null) {
			aFilter = new CXFileArchFilterSubLevel(1);
		} else {
			aFilter = new CXFileArchFilterSubLevel(1, aFilter);
		}

		wList = getFiles(wList, aFilter, CXFileArch.WITH_FILES, aWithDirs, aInstanciateTxtFiles);
		return (ArrayList<File>) wList;
	}

	protected boolean isArchEntryAccepted(ArchiveEntry aEntry, FileFilter aFilter) {

		// Builds a File under the composite path, so the filter sees the archive path, separator
		// and entry name together; a null filter accepts every entry.
		return (aFilter == null) || aFilter.accept(new File(getArchCompositePath(), aEntry.getName()));
	}

	protected CXFileBase newFileArchNode(String aFilePath, boolean aInstanciateTxtFiles) {

		// The text flag takes precedence over kind detection, so with it even nested archives
		// become CXFileText.
		if (aInstanciateTxtFiles) {
			return new CXFileText(getArchCompositePath(), aFilePath);
		}

		// The entry's own path decides its node class; an entry with no archive kind, or with a
		// kind not listed here, becomes a plain file node.
		EArchKind wArchKind = EArchKind.getArchiveKind(aFilePath);
		if (wArchKind == null) {
			return new CXFileArchNodeF(this, getArchCompositePath(), aFilePath);

		} else if (wArchKind == EArchKind.TAR) {
			return new CXFileArchNodeTar(this, getArchCompositePath(), aFilePath);

		} else if (wArchKind == EArchKind.TGZ) {
			return new CXFileArchNodeTgz(this, getArchCompositePath(), aFilePath);

		} else if (wArchKind == EArchKind.ZIP) {
			return new CXFileArchNodeZip(this, getArchCompositePath(), aFilePath);

		} else if (wArchKind == EArchKind.JAR) {
			return new CXFileArchNodeJar(this, getArchCompositePath(), aFilePath);
		}

		return new CXFileArchNodeF(this, getArchCompositePath(), aFilePath);
	}

	@Override
	public CXSortListFiles scanAll(CXSortListFiles aList, FileFilter aFilter, boolean aSubDirs,	boolean aInstanciateTxtFiles) throws Exception {
		if (aList == null) {
			aList = new CXSortListFiles();
		}

		getFiles(aList, aFilter, CXFileArch.WITH_FILES, true, aInstanciateTxtFiles).iterator();

		return aList;
	}

	@Override
	public CXSortListFiles scanAllDirs(CXSortListFiles aList, FileFilter aFilter, boolean aSubDirs, boolean aInstanciateTxtFiles) throws Exception {
		if (aList == null) {
			aList = new CXSortListFiles();
		}
	
		getFiles(aList, aFilter, !CXFileArch.WITH_FILES, true, aInstanciateTxtFiles).iterator();
	
		return aList;
	}
	
	@Override
	public CXSortListFiles scanAllFiles(CXSortListFiles aList, FileFilter aFilter, boolean aSubDirs, boolean aInstanciateTxtFiles) throws Exception {
		if (aList == null) {
			aList = new CXSortListFiles();
		}
	
		getFiles(aList, aFilter, CXFileArch.WITH_FILES, false, aInstanciateTxtFiles).iterator();
	
		return aList;
	}
}
