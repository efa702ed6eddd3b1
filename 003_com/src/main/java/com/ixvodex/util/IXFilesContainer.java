package com.ixvodex.util;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

/**
 * Something that holds files, a directory or an archive: lists its first level and scans its
 * whole tree into a sorted file list.
 */
public interface IXFilesContainer {

	/**
	 * @param aInstanciateTxtFiles true gives CXFileText entries.
	 * @return the entries of the first level accepted by aFilter (all when null).
	 */
	ArrayList<File> getMyFiles(FileFilter aFilter, boolean aWithDirs, boolean aInstanciateTxtFiles) throws Exception;

	/** Files and directories; aList is created when null. */
	CXSortListFiles scanAll(CXSortListFiles aList, FileFilter aFilter, boolean aSubDirs, boolean aInstanciateTxtFiles) throws Exception;

	/** Directories only. */
	CXSortListFiles scanAllDirs(CXSortListFiles aList, FileFilter aFilter, boolean aSubDirs, boolean aInstanciateTxtFiles) throws Exception;

	/** Files only. */
	CXSortListFiles scanAllFiles(CXSortListFiles aList, FileFilter aFilter, boolean aSubDirs, boolean aInstanciateTxtFiles) throws Exception;
}
