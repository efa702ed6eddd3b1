package com.ixvodex.util;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Comparator of the sorted lists. Subclasses give the order (compareObjects) and the identity
 * (equalsObjects): two elements are the same only when equalsObjects says so; two different
 * elements of the same rank both stay in a list, in the order they were met. The direction
 * (ascending or descending) applies to compareObjects.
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
		if (aObj1 == aObj2 || equalsObjects(aObj1, aObj2)) {
			return 0;
		}
		int wRes = compareObjects(aObj1, aObj2);
		if (!pSortAsc) {
			wRes = -wRes;
		}
		if (wRes == 0) {
			// same rank, different elements: a stable order that is never 0
			wRes = Integer.compare(System.identityHashCode(aObj1), System.identityHashCode(aObj2));
			if (wRes == 0) {
				wRes = 1;
			}
		}
		return wRes;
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
		return (aObj1 == null) ? (aObj2 == null) : aObj1.equals(aObj2);
	}

	public boolean isSortAsc() {
		return pSortAsc;
	}
}
