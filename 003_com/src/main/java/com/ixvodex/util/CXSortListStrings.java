package com.ixvodex.util;

/**
 * Sorted list of strings; when case is ignored, "abc" and "ABC" have the same rank and are the
 * same string for getTreeSet.
 */
public class CXSortListStrings extends CXSortList<String> {

	private static class CStringComparator extends CXAbstractListComparator<String> {
		private static final long serialVersionUID = 4034626587931911224L;

		private final boolean pIgnoreCase;

		CStringComparator(boolean aSortAsc, boolean aIgnoreCase) {
			super(aSortAsc);
			pIgnoreCase = aIgnoreCase;
		}

		@Override
		protected int compareObjects(Object aObj1, Object aObj2) {
			// With pIgnoreCase, "abc" and "ABC" compare as 0.
			return pIgnoreCase ? ((String) aObj1).compareToIgnoreCase((String) aObj2) : ((String) aObj1).compareTo((String) aObj2);
		}

		@Override
		protected boolean equalsObjects(Object aObj1, Object aObj2) {
			// This must match compareObjects: both ignore case or neither does. If only one
			// changes, rank and equality disagree.
			return pIgnoreCase ? ((String) aObj1).equalsIgnoreCase((String) aObj2) : aObj1.equals(aObj2);
		}
	}

	private static final long serialVersionUID = -6232519458232404590L;

	public CXSortListStrings(boolean aSortAsc, boolean aIgnoreCase) {
		super(new CStringComparator(aSortAsc, aIgnoreCase));
	}
}
