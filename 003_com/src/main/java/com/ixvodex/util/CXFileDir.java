package com.ixvodex.util;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Pattern;

/**
 * A directory on disk: creation, recursive removal and copy, listing of its first level and scans
 * of its tree, and the file filters the scans take.
 */
public class CXFileDir extends CXFileBase implements IXFilesContainer {

	/**
	 * Filter that must accept a file, then hands it to its sub filter (if any): filters built on
	 * each other all apply.
	 */
	private static abstract class CChainFilter implements FileFilter {
		private final String pDescr;
		private final FileFilter pSubFilter;

		CChainFilter(String aDescr, FileFilter aSubFilter) {
			pDescr = aDescr;
			pSubFilter = aSubFilter;
		}

		@Override
		public boolean accept(File aFile) {
			// Its own test runs first and the sub filter only sees accepted files, so a chain
			// accepts what every filter in it accepts.
			return acceptOne(aFile) && ((pSubFilter == null) || pSubFilter.accept(aFile));
		}

		abstract boolean acceptOne(File aFile);

		@Override
		public String toString() {
			// One line per filter, from this one down the chain.
			return (pSubFilter == null) ? pDescr : pDescr + '\n' + pSubFilter.toString();
		}
	}

	/** Accepts the names ending with one of the extensions (case ignored). */
	private static class CFilterExtension extends CChainFilter {
		private final String[] pExts;

		CFilterExtension(String aExtList, FileFilter aSubFilter) {
			super("FilterExtension=[" + aExtList + "]", aSubFilter);
			pExts = splitList(aExtList);
			for (int wI = 0; wI < pExts.length; wI++) {
				// The dot is prepended so "class" matches "A.class" but not "subclass". Both sides
				// are lowercased, so "TXT" matches "a.txt".
				pExts[wI] = '.' + pExts[wI].toLowerCase();
			}
		}

		@Override
		boolean acceptOne(File aFile) {
			String wName = aFile.getName().toLowerCase();
			for (String wExt : pExts) {
				if (wName.endsWith(wExt))
					return true;
			}
			return false;
		}
	}

	/** Accepts (or, as excluder, rejects) the names matching one of the regular expressions. */
	private static class CFilterName extends CChainFilter {
		private final boolean pExclude;
		private final Pattern[] pPatterns;

		CFilterName(String aRegexList, boolean aExclude, FileFilter aSubFilter) {
			super((aExclude ? "ExcluderName=[" : "FilterName=[") + aRegexList + "]", aSubFilter);
			pExclude = aExclude;
			String[] wRegexs = splitList(aRegexList);
			pPatterns = new Pattern[wRegexs.length];
			for (int wI = 0; wI < wRegexs.length; wI++) {
				pPatterns[wI] = Pattern.compile(wRegexs[wI]);
			}
		}

		@Override
		boolean acceptOne(File aFile) {
			boolean wMatch = false;
			for (Pattern wPattern : pPatterns) {
				// matches() needs the whole name: "a.*" matches "abc", but "b" does not.
				if (wPattern.matcher(aFile.getName()).matches()) {
					wMatch = true;
					break;
				}
			}
			// A filter accepts a match and an excluder accepts a non-match. With an empty list
			// nothing matches, so a filter accepts nothing and an excluder accepts everything.
			return wMatch != pExclude;
		}
	}

	/** Rejects the files whose absolute path holds the sub path ('/' and '\' both separate). */
	private static class CExcluderSubPath extends CChainFilter {
		private final String pSubPath;

		CExcluderSubPath(String aSubPath, FileFilter aSubFilter) {
			super("ExcluderSubPath=[" + aSubPath + "]", aSubFilter);
			pSubPath = normalize(aSubPath);
		}

		@Override
		boolean acceptOne(File aFile) {
			// This is a plain substring test on the whole path, with '\' turned into '/' on both
			// sides: ".svn" also rejects "/x/.svnkeep/a".
			return normalize(aFile.getAbsolutePath()).indexOf(pSubPath) == -1;
		}

		private static String normalize(String aPath) {
			return aPath.replace('\\', '/');
		}
	}

	private static final long serialVersionUID = 1914532604409131376L;

	public static final String SVN_DIR = ".svn";

	/**
	 * Creates the directory aPath and its missing parents.
	 */
	public static CXFileDir createDir(String aPath) throws IOException {
		CXFileDir wDir = new CXFileDir(aPath);
		// createHierarchy is also true when the directory was already there.
		if (!wDir.createHierarchy()) {
			throw new IOException("Unable to create the directory " + wDir.getAbsolutePath());
		}
		return wDir;
	}

	public static FileFilter getExcluderName(String aRegexList) {
		return getExcluderName(aRegexList, null);
	}

	/**
	 * @param aRegexList regular expressions separated by ';' that the whole name must match.
	 */
	public static FileFilter getExcluderName(String aRegexList, FileFilter aSubFilter) {
		return new CFilterName(aRegexList, true, aSubFilter);
	}

	public static FileFilter getExcluderSubPath(String aSubPath) {
		return getExcluderSubPath(aSubPath, null);
	}

	public static FileFilter getExcluderSubPath(String aSubPath, FileFilter aSubFilter) {
		return new CExcluderSubPath(aSubPath, aSubFilter);
	}

	/**
	 * Rejects the Subversion administrative directories and what they hold.
	 */
	public static FileFilter getExcluderSvn() {
		// Being a substring test, this also rejects any path with ".svn" anywhere in it.
		return getExcluderSubPath(SVN_DIR);
	}

	/**
	 * @param aExtList extensions without dot separated by ';', e.g. "class;tar.gz".
	 */
	public static FileFilter getFilterExtension(String aExtList) {
		return getFilterExtension(aExtList, null);
	}

	public static FileFilter getFilterExtension(String aExtList, FileFilter aSubFilter) {
		return new CFilterExtension(aExtList, aSubFilter);
	}

	public static FileFilter getFilterName(String aRegexList) {
		return getFilterName(aRegexList, null);
	}

	public static FileFilter getFilterName(String aRegexList, FileFilter aSubFilter) {
		return new CFilterName(aRegexList, false, aSubFilter);
	}

	/** The temporary directory of the JVM (java.io.tmpdir). */
	public static CXFileDir getTempDir() {
		return new CXFileDir(System.getProperty("java.io.tmpdir"));
	}

	/** The current directory of the JVM (user.dir). */
	public static CXFileDir getUserDir() {
		return new CXFileDir(System.getProperty("user.dir"));
	}

	private static String[] splitList(String aList) {
		ArrayList<String> wItems = new ArrayList<String>();
		for (String wItem : aList.split(";")) {
			// Each item is trimmed and blank items are dropped: " a; ;b " gives ["a", "b"].
			if (!wItem.trim().isEmpty())
				wItems.add(wItem.trim());
		}
		return wItems.toArray(new String[wItems.size()]);
	}

	private IXDirScanListener pScanListener = null;

	public CXFileDir(File aParentDir, String aSubPath) {
		super(aParentDir, aSubPath);
	}

	public CXFileDir(String aPath) {
		super(aPath);
	}

	public CXFileDir(String aParentPath, String aSubPath) {
		super(aParentPath, aSubPath);
	}

	/**
	 * Copies the files of this tree in aTargetDir, creating the sub directories.
	 * @param aOverwrite false keeps the target files that already exist.
	 * @return the number of files copied.
	 */
	public int copyTo(CXFileDir aTargetDir, boolean aOverwrite) throws IOException {
		int wNb = 0;
		// The result is not checked; a failed creation shows up in the copies below.
		aTargetDir.createHierarchy();
		File[] wChildren = listFiles();
		// listFiles gives null when this is not a directory or cannot be read.
		if (wChildren == null)
			throw new IOException("Unable to list the directory " + getAbsolutePath());
		for (File wChild : wChildren) {
			if (wChild.isDirectory()) {
				wNb += new CXFileDir(wChild.getPath()).copyTo(new CXFileDir(aTargetDir, wChild.getName()), aOverwrite);
			} else {
				File wTarget = new File(aTargetDir, wChild.getName());
				// An existing target is skipped unless aOverwrite, so REPLACE_EXISTING only acts
				// when aOverwrite is true.
				if (aOverwrite || !wTarget.exists()) {
					Files.copy(wChild.toPath(), wTarget.toPath(), StandardCopyOption.REPLACE_EXISTING);
					wNb++;
				}
			}
		}
		return wNb;
	}

	/**
	 * Creates this directory and its missing parents.
	 * @return true when the directory exists afterwards.
	 */
	public boolean createHierarchy() {
		// mkdirs is false when the directory already exists, so isDirectory tells "already there"
		// from failure. A regular file at this path gives false.
		return mkdirs() || isDirectory();
	}

	/**
	 * @param aWithEndSep true ends the path with the separator.
	 */
	public String getPath(boolean aWithEndSep) {
		String wPath = getPath();
		// "tmp" becomes "tmp/" where the separator is '/'; "tmp/" stays as it is.
		return (aWithEndSep && !wPath.endsWith(separator)) ? wPath + separatorChar : wPath;
	}

	public ArrayList<File> getMyFiles(FileFilter aFilter, boolean aWithDirs) throws Exception {
		return getMyFiles(aFilter, aWithDirs, false);
	}

	@Override
	public ArrayList<File> getMyFiles(FileFilter aFilter, boolean aWithDirs, boolean aInstanciateTxtFiles) throws Exception {
		ArrayList<File> wList = new ArrayList<File>();
		// A missing path, or a path that is not a directory, gives an empty list, not an error.
		if (!isDirectory())
			return wList;
		File[] wChildren = listFiles();
		if (wChildren == null)
			throw new IOException("Unable to list the directory " + getAbsolutePath());
		for (File wChild : wChildren) {
			// Directories are kept only with aWithDirs, and only what passes that test is offered
			// to the filter.
			if ((aWithDirs || !wChild.isDirectory()) && ((aFilter == null) || aFilter.accept(wChild)))
				wList.add(newEntry(wChild, aInstanciateTxtFiles));
		}
		return wList;
	}

	/**
	 * Same as getMyFiles, sorted on the absolute paths.
	 */
	public ArrayList<File> getMySortedFiles(FileFilter aFilter, boolean aWithDirs) throws Exception {
		ArrayList<File> wList = getMyFiles(aFilter, aWithDirs, false);
		// File order compares the paths as given, case per platform. All entries share this
		// directory's path, so this amounts to sorting by name.
		Collections.sort(wList);
		return wList;
	}

	private File newEntry(File aFile, boolean aInstanciateTxtFiles) {
		if (aFile.isDirectory())
			return new CXFileDir(aFile.getPath());
		// Directories are checked first, so a directory never becomes a CXFileText.
		return aInstanciateTxtFiles ? new CXFileText(aFile.getPath()) : new CXFile(aFile.getPath());
	}

	/**
	 * Deletes the content of this directory, then the directory itself.
	 * @return the number of files deleted (directories not counted).
	 */
	public int remove() throws IOException {
		int wNb = 0;
		File[] wChildren = listFiles();
		if (wChildren != null) {
			for (File wChild : wChildren) {
				// A link to a directory is deleted as a link and counted as a file; the directory
				// it points to is left untouched.
				if (wChild.isDirectory() && !Files.isSymbolicLink(wChild.toPath())) {
					wNb += new CXFileDir(wChild.getPath()).remove();
				} else {
					// A failed delete throws and stops the removal, leaving the tree partly
					// removed.
					Files.delete(wChild.toPath());
					wNb++;
				}
			}
		}
		// No error when the directory is already gone, where listFiles also gave null.
		Files.deleteIfExists(toPath());
		return wNb;
	}

	/**
	 * Adds the accepted entries of this directory (and of its sub directories when aSubDirs) to
	 * aList. Every sub directory is walked, whatever the filter says of it. An unreadable
	 * directory throws an IOException.
	 */
	private CXSortListFiles scan(CXSortListFiles aList, FileFilter aFilter, boolean aSubDirs, boolean aInstanciateTxtFiles, boolean aWithFiles,
			boolean aWithDirs) throws IOException {
		if (aList == null)
			aList = new CXSortListFiles();
		// a directory that does not exist holds nothing
		if (isDirectory())
			scanDir(this, aList, aFilter, aSubDirs, aInstanciateTxtFiles, aWithFiles, aWithDirs);
		// The end event also fires for a missing directory, but not when scanDir throws.
		if (pScanListener != null)
			pScanListener.listenEndScan();
		return aList;
	}

	private void scanDir(File aDir, CXSortListFiles aList, FileFilter aFilter, boolean aSubDirs, boolean aInstanciateTxtFiles, boolean aWithFiles,
			boolean aWithDirs) throws IOException {
		File[] wChildren = aDir.listFiles();
		if (wChildren == null)
			throw new IOException("Unable to list the directory " + aDir.getAbsolutePath());
		int wCount = wChildren.length;
		for (int wI = 0; wI < wCount; wI++) {
			File wChild = wChildren[wI];
			boolean wIsDir = wChild.isDirectory();
			// A directory is tested against aWithDirs and a file against aWithFiles. The filter
			// only decides what is added, never what is walked.
			if ((wIsDir ? aWithDirs : aWithFiles) && ((aFilter == null) || aFilter.accept(wChild))) {
				File wEntry = newEntry(wChild, aInstanciateTxtFiles);
				aList.add(wEntry);
				if (pScanListener != null)
					pScanListener.listenOneFile(wI + 1, wCount, (CXFileBase) wEntry);
			}
			// Sub directories are walked even when the filter or aWithDirs left them out of the
			// list.
			if (wIsDir && aSubDirs)
				scanDir(wChild, aList, aFilter, aSubDirs, aInstanciateTxtFiles, aWithFiles, aWithDirs);
		}
	}

	/** The whole tree, files and directories. */
	public CXSortListFiles scanAll() throws Exception {
		// A null list makes scan start a new one.
		return scanAll(null, null, true, false);
	}

	@Override
	public CXSortListFiles scanAll(CXSortListFiles aList, FileFilter aFilter, boolean aSubDirs, boolean aInstanciateTxtFiles) throws Exception {
		return scan(aList, aFilter, aSubDirs, aInstanciateTxtFiles, true, true);
	}

	public CXSortListFiles scanAllDirs(CXSortListFiles aList, boolean aSubDirs) throws Exception {
		return scanAllDirs(aList, null, aSubDirs, false);
	}

	@Override
	public CXSortListFiles scanAllDirs(CXSortListFiles aList, FileFilter aFilter, boolean aSubDirs, boolean aInstanciateTxtFiles) throws Exception {
		return scan(aList, aFilter, aSubDirs, aInstanciateTxtFiles, false, true);
	}

	/** All the files of the tree. */
	public CXSortListFiles scanAllFiles() throws Exception {
		return scanAllFiles(null, null, true, false);
	}

	public CXSortListFiles scanAllFiles(FileFilter aFilter, boolean aSubDirs) throws Exception {
		return scanAllFiles(null, aFilter, aSubDirs, false);
	}

	@Override
	public CXSortListFiles scanAllFiles(CXSortListFiles aList, FileFilter aFilter, boolean aSubDirs, boolean aInstanciateTxtFiles) throws Exception {
		return scan(aList, aFilter, aSubDirs, aInstanciateTxtFiles, true, false);
	}

	/** The files accepted by aFilter, as CXFileText. */
	public CXSortListFiles scanAllTextFiles(FileFilter aFilter, boolean aSubDirs) throws Exception {
		return scanAllFiles(null, aFilter, aSubDirs, true);
	}

	/**
	 * @param aExtList extensions separated by ';'.
	 */
	public CXSortListFiles scanAllTextFiles(String aExtList, boolean aSubDirs) throws Exception {
		return scanAllTextFiles(getFilterExtension(aExtList), aSubDirs);
	}

	/**
	 * The listener hears each entry a scan adds, then the end of the scan.
	 */
	public void setScanListner(IXDirScanListener aListener) {
		// A listener stays set across later scans of this directory until it is replaced.
		pScanListener = aListener;
	}
}
