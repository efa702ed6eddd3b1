package com.ixvodex.util;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Comparator of the sorted lists. Subclasses give the order (compareObjects) and the identity
 * (equalsObjects): the same elements compare as 0 whatever their rank. The direction (ascending
 * or descending) applies to compareObjects.
 */
public abstract class CXAbstractListComparator<E> implements Comparator<E>, Serializable {

	private static final long serialVersionUID = -3419512480718523145L;

	private final boolean pSortAsc;

	/** Ascending order. */
	public CXAbstractListComparator() {
		this(true);
	}

	public CXAbstractListComparator(boolean aSortAsc) {
		pSortAsc = aSortAsc;
	}

	@Override
	public int compare(E aObj1, E aObj2) {
		// Equal elements give 0 before any ordering, so the descending direction never turns an
		// equal pair into a non-zero result.
		if (aObj1 == aObj2 || equalsObjects(aObj1, aObj2)) {
			return 0;
		}
		int wRes = compareObjects(aObj1, aObj2);
		return pSortAsc ? wRes : -wRes;
	}

	/**
	 * Compares two elements: a negative number, zero or a positive number as the first comes
	 * before, with or after the second in ascending order.
	 */
	protected abstract int compareObjects(Object aObj1, Object aObj2);

	/**
	 * Says whether two elements are the same one; equals by default.
	 */
	protected boolean equalsObjects(Object aObj1, Object aObj2) {
		// null equals only null; otherwise the first element's own equals decides.
		return (aObj1 == null) ? (aObj2 == null) : aObj1.equals(aObj2);
	}

	public boolean isSortAsc() {
		return pSortAsc;
	}
}
