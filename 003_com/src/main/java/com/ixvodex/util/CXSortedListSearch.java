package com.ixvodex.util;

/**
 * Sorted list in which an element is found from its id by a binary search; subclasses give the
 * search (searchDich) and the test of the first element.
 */
public abstract class CXSortedListSearch<E> extends CXSortList<E> {

	private static final long serialVersionUID = 6049916526217811697L;

	/**
	 * Compares an element id with a searched id through their natural order.
	 */
	@SuppressWarnings("unchecked")
	protected int compareElem(Object aId, Object aSearched) {
		// aId must be Comparable, else this throws ClassCastException. aSearched must be of a type
		// aId accepts.
		return ((Comparable<Object>) aId).compareTo(aSearched);
	}

	/**
	 * @return true when the first element of aTable has the id aId.
	 */
	protected abstract boolean isFistElem(Object[] aTable, Object aId);

	/**
	 * @return the element of id aId, null when the list holds none.
	 */
	public E search(Object aId) {
		// Without this check, searchDich would get aEnd = -1 for an empty list.
		if (isEmpty()) {
			return null;
		}
		// Each search copies the set into an array in list order, so a search costs O(n) before
		// the binary part.
		Object[] wTable = getTreeSet().toArray();
		return searchDich(wTable, 0, wTable.length - 1, aId);
	}

	/**
	 * Binary search of aSearched between the positions aBegin and aEnd (both included).
	 */
	protected abstract E searchDich(Object[] aTable, int aBegin, int aEnd, Object aSearched);
}
