/*
 * One entry inside an archive, possibly a nested one. The File it extends is always the outermost
 * on-disk archive, while the entry itself is identified by its sub-path in the owning archive.
 * Level and name are derived from that sub-path once, at construction. Content reads go back to
 * the owning archive by sub-path.
 */
package com.ixvodex.util.archive;

import com.ixvodex.util.CXFileBase;
import com.ixvodex.util.CXStringUtils;

import java.io.File;
import java.io.InputStream;

public abstract class CXFileArchNode extends CXFileBase {

	public static char ARCHFILE_SEP  = '/';

	/**
	 * Marks, in composite paths, where an archive's path ends and the path of an entry inside it
	 * begins.
	 */
	public static char ARCHPATH_SEP = (char) 167;

	private static final long serialVersionUID = -5690576601516973621L;

	private static File retreiveRootFile(IXArchive aFileArch) {
		
		// Walks up getParentArch until it reaches the on-disk CXFileArch, whose getParentArch
		// returns itself.
		while (!(aFileArch instanceof CXFileArch)) {
			aFileArch = aFileArch.getParentArch();
		}
	
		return (File) aFileArch;
	}	
	
	
	private String pArchCompositePath;

	private IXArchive pFileArch;
	private int         pLevel;
	private String       pName;
	private String    pSubPath;
	
	public CXFileArchNode(IXArchive aFileArch, String aArchCompositePath, String aSubPath) {

		super(retreiveRootFile(aFileArch));
		
		pArchCompositePath = aArchCompositePath;
		pSubPath           = aSubPath;

		pLevel             = extractLevel(aSubPath);
		// extractName calls isDirectory, which subclasses override, during construction, before
		// subclass fields are set.
		pName              = extractName (aSubPath);

		pFileArch = aFileArch;
	}
	
	private int extractLevel(String aSubPath) {
		return CXStringUtils.countChar(aSubPath, ARCHFILE_SEP);
	}
	
	private String extractName(String aSubPath) {
		
		String wName = aSubPath;
		
		if (isDirectory()) {
			 // Directory sub-paths end with '/', so 'a/b/' becomes 'a/b' and then the name 'b'; a
			 // file 'a/b/c.txt' gives 'c.txt'.
			 wName = wName.substring(0, wName.length() - 1);
		}
		
		int wPos = wName.lastIndexOf(ARCHFILE_SEP);
		if ((wPos > -1) && (wPos < wName.length()-1)) {
			wName = wName.substring(wPos + 1);
		}
		return wName;
	}
	
	
	public String getArchCompositePath() {
		return pArchCompositePath;
	}
	
	public String getExtension() {
		String wExt = "";
		// Uses the first dot, so 'x.tar.gz' gives 'tar.gz', whereas getNameWithoutExt uses the
		// last dot and gives 'x.tar'.
		int wPos = pName.indexOf('.');

		if ((wPos != -1) && (wPos < pName.length()-1)) {
			 wExt = pName.substring(wPos + 1);
		}
		return wExt;
	}

	public IXArchive getFileArch() {
		return pFileArch;
	}

	public InputStream getInputStream() throws Exception {
		return pFileArch.getInputStreamEntry(getSubPath());
	}
	
	public int getLevel() {
		return pLevel;
	}

	@Override
	public String getName() {
		return pName;
	}

	public String getNameWithoutExt() {
		
		String wSN = "";
		
		int wPos = pName.lastIndexOf('.');
		// A name with no dot gives an empty string, not the name itself.
		if (wPos != -1) {
			 wSN = pName.substring(0, wPos);
		}
		
		return wSN;
	}

	public abstract EArchNodeKind getNodeKind();

	public String getNodeKindName() {
		return getNodeKind().name();
	}

	@Override
	public String getParent() {

		int wPos = getSubPath().lastIndexOf(ARCHFILE_SEP);

		// Keeps the trailing '/', so 'a/b/c.txt' gives 'a/b/'; a top-level entry gives an empty
		// string.
		return (wPos != -1) ? getSubPath().substring(0, wPos + 1) : "";
	}

	public String getSubPath() {
		return pSubPath;
	}

	@Override
	public boolean isDirectory() {
		return false;
	}

	public String readAll() throws Exception {
		return pFileArch.getDataEntryInString(getSubPath());
	}

	public byte[] readAllBytes() throws Exception {
		return pFileArch.getDataEntryInBytes(getSubPath());
	}
}
