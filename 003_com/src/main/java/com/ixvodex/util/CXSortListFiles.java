package com.ixvodex.util;

import java.io.File;

/**
 * Sorted list of files, by absolute path unless another comparator is given.
 */
public class CXSortListFiles extends CXSortList<File> {

	/** Order of the absolute paths. */
	private static class CPathComparator extends CXSortListFileAbstractComparator<File> {
		CPathComparator(boolean aSortAsc) {
			super(aSortAsc);
		}

		@Override
		protected int compareFiles(File aFile1, File aFile2) {
			// String.compareTo orders by char values, so the order is case-sensitive: "/B" ranks
			// before "/a".
			return aFile1.getAbsolutePath().compareTo(aFile2.getAbsolutePath());
		}

		@Override
		protected boolean equalsObjects(Object aObj1, Object aObj2) {
			// Equality uses the absolute path, so a relative File and an absolute File for the
			// same path are equal.
			return ((File) aObj1).getAbsolutePath().equals(((File) aObj2).getAbsolutePath());
		}
	}

	/** Order of the last modification dates, then of the paths. */
	private static class CDateComparator extends CXSortListFileAbstractComparator<File> {
		CDateComparator(boolean aSortAsc) {
			super(aSortAsc);
		}

		@Override
		protected int compareFiles(File aFile1, File aFile2) {
			int wRes = Long.compare(aFile1.lastModified(), aFile2.lastModified());
			// The path breaks ties, so two files with the same modification time still rank apart.
			// lastModified is 0 for a missing file, so missing files come first.
			return (wRes != 0) ? wRes : aFile1.getAbsolutePath().compareTo(aFile2.getAbsolutePath());
		}
	}

	private static final long serialVersionUID = -1744150934633620893L;

	/** Ascending paths. */
	public CXSortListFiles() {
		this(true);
	}

	public CXSortListFiles(boolean aSortAsc) {
		super(new CPathComparator(aSortAsc));
	}

	public CXSortListFiles(CXAbstractListComparator<File> aComp) {
		super(aComp);
	}

	/**
	 * Sorts the list again, oldest file first.
	 */
	public void sortByDateAsc() {
		// There is no descending date order; the new comparator replaces the current one.
		setComparator(new CDateComparator(true));
	}
}
