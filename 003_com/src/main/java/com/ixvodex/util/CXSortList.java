package com.ixvodex.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.TreeSet;

/**
 * List kept sorted by its comparator: an element goes to its place when added, after the
 * elements of the same rank (elements of the same rank keep the order they came in). Without
 * comparator the natural order of the elements applies (ascending or descending).
 */
public class CXSortList<E> extends ArrayList<E> {

	/** Natural order of Comparable elements. */
	private static class CNaturalComparator<E> extends CXAbstractListComparator<E> {
		private static final long serialVersionUID = -2166012262474218010L;

		CNaturalComparator(boolean aSortAsc) {
			super(aSortAsc);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected int compareObjects(Object aObj1, Object aObj2) {
			// Elements must be Comparable with each other, or compareTo throws ClassCastException.
			return ((Comparable<Object>) aObj1).compareTo(aObj2);
		}
	}

	private static final long serialVersionUID = -8148722826452549614L;

	/**
	 * The list stays sorted by this comparator through add, addAll and set.
	 */
	private CXAbstractListComparator<E> pComparator;

	/** Ascending natural order. */
	public CXSortList() {
		this(true);
	}

	/**
	 * Sorted by the default comparator of the class (getDefaultComparator).
	 */
	public CXSortList(boolean aSortAsc) {
		// This is called from the constructor, so an override runs before the fields of a subclass
		// are set.
		pComparator = getDefaultComparator(aSortAsc);
	}

	public CXSortList(CXAbstractListComparator<E> aComp) {
		pComparator = aComp;
	}

	/**
	 * Inserts aElem at its place, after the elements of the same rank.
	 */
	@Override
	public boolean add(E aElem) {
		// Finds the first element that ranks above aElem. For example, adding 2 to [1, 2, 2, 3]
		// inserts at index 3.
		int wLow = 0;
		int wHigh = size();
		while (wLow < wHigh) {
			// The unsigned shift keeps the mean right even when the sum overflows int.
			int wMid = (wLow + wHigh) >>> 1;
			if (pComparator.compare(get(wMid), aElem) <= 0)
				wLow = wMid + 1;
			else
				wHigh = wMid;
		}
		super.add(wLow, aElem);
		return true;
	}

	/**
	 * The index is not kept: the element goes to its place.
	 */
	@Override
	public void add(int aIdx, E aElem) {
		// The index is ignored so that the order holds.
		add(aElem);
	}

	@Override
	public boolean addAll(Collection<? extends E> aElems) {
		for (E wElem : aElems)
			add(wElem);
		// Every element is always added, so the list changed exactly when aElems was not empty.
		return !aElems.isEmpty();
	}

	@Override
	public boolean addAll(int aIdx, Collection<? extends E> aElems) {
		return addAll(aElems);
	}

	public CXAbstractListComparator<E> getComparator() {
		return pComparator;
	}

	/**
	 * The comparator of the lists built without one: the natural order of the elements here.
	 */
	protected CXAbstractListComparator<E> getDefaultComparator(boolean aSortAsc) {
		return new CNaturalComparator<E>(aSortAsc);
	}

	/**
	 * @return a sorted set of the elements; only the elements the comparator finds the same
	 *         (equalsObjects) are there once, elements of the same rank all are.
	 */
	public TreeSet<E> getTreeSet() {
		TreeSet<E> wSet = new TreeSet<E>(new Comparator<E>() {
			@Override
			public int compare(E aObj1, E aObj2) {
				int wRes = pComparator.compare(aObj1, aObj2);
				// Ties that equalsObjects does not find equal are broken by position in the list,
				// so they all stay in the set. indexOfSame searches by identity and scans the list
				// on each such tie.
				if (wRes == 0 && aObj1 != aObj2 && !pComparator.equalsObjects(aObj1, aObj2))
					wRes = Integer.compare(indexOfSame(aObj1), indexOfSame(aObj2));
				return wRes;
			}
		});
		wSet.addAll(this);
		return wSet;
	}

	private int indexOfSame(Object aElem) {
		for (int wI = 0; wI < size(); wI++) {
			if (get(wI) == aElem)
				return wI;
		}
		return -1;
	}

	/**
	 * Replaces the element at aIdx; the new one goes to its place.
	 */
	@Override
	public E set(int aIdx, E aElem) {
		// The new element goes to its place, which may not be aIdx.
		E wOld = remove(aIdx);
		add(aElem);
		return wOld;
	}

	/**
	 * @return the elements in their order, separated by aSeparator.
	 */
	public String toString(String aSeparator) {
		StringBuilder wSB = new StringBuilder();
		for (int wI = 0; wI < size(); wI++) {
			if (wI > 0)
				wSB.append(aSeparator);
			wSB.append(get(wI));
		}
		return wSB.toString();
	}

	/**
	 * Sorts the list again with another comparator.
	 */
	public void setComparator(CXAbstractListComparator<E> aComp) {
		pComparator = aComp;
		// List.sort is stable, so elements of the same rank under aComp keep their current order.
		sort(aComp);
	}
}
