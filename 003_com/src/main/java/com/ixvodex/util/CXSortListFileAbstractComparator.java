package com.ixvodex.util;

import java.io.File;

/** Classe abstraite pour la comparaison de deux Objets de la class File.
 * 
 */
public abstract class CXSortListFileAbstractComparator<E> extends CXAbstractListComparator<E> {

	public CXSortListFileAbstractComparator() {
		super();
	}

	public CXSortListFileAbstractComparator(boolean aSortAsc) {
		super(aSortAsc);
	}

	/**
	 * Subclasses set the sort order of two File objects.
	 */
	abstract protected int compareFiles(File aFile1, File aFile2);

	@Override
	protected int compareObjects(Object aObj1, Object aObj2) {
		// Any element that is not a File throws ClassCastException here.
		return compareFiles((File)aObj1, (File)aObj2);
	}

	/** Compare deux File sur leur chemin
	 */
	@Override
	protected boolean equalsObjects(Object aObj1, Object aObj2) {
		// Paths are compared as plain strings, not resolved: "a/../b" and "b" are not equal.
		String wStA = ((File) aObj1).getPath();
		String wStB = ((File) aObj2).getPath();
		return wStA.equals(wStB);
	}
}
