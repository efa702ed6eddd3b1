package com.ixvodex.util;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * List kept sorted by its comparator: an element goes to its place when added and an element the
 * comparator finds equal to one already in the list is not added twice. Without comparator the
 * natural order of the elements applies (ascending or descending).
 */
public class CXSortList<E> extends AbstractList<E> implements Serializable {

	/** Natural order of Comparable elements. */
	private static class CNaturalComparator<E> extends CXAbstractListComparator<E> {
		private static final long serialVersionUID = -2166012262474218010L;

		CNaturalComparator(boolean aSortAsc) {
			super(aSortAsc);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected int compareObjects(Object aObj1, Object aObj2) {
			return ((Comparable<Object>) aObj1).compareTo(aObj2);
		}
	}

	private static final long serialVersionUID = -8148722826452549614L;

	private transient Object[] pArray = null;
	private CXAbstractListComparator<E> pComparator;
	private TreeSet<E> pTreeSet;

	/** Ascending natural order. */
	public CXSortList() {
		this(true);
	}

	public CXSortList(boolean aSortAsc) {
		this(new CNaturalComparator<E>(aSortAsc));
	}

	public CXSortList(CXAbstractListComparator<E> aComp) {
		pComparator = aComp;
		pTreeSet = new TreeSet<E>(aComp);
	}

	@Override
	public boolean add(E aElem) {
		boolean wAdded = pTreeSet.add(aElem);
		if (wAdded) {
			changed();
		}
		return wAdded;
	}

	private void changed() {
		pArray = null;
		modCount++;
	}

	@Override
	public void clear() {
		pTreeSet.clear();
		changed();
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean contains(Object aElem) {
		try {
			return pTreeSet.contains(aElem);
		} catch (ClassCastException e) {
			return false;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public E get(int aIdx) {
		if (pArray == null) {
			pArray = pTreeSet.toArray();
		}
		return (E) pArray[aIdx];
	}

	public CXAbstractListComparator<E> getComparator() {
		return pComparator;
	}

	/**
	 * @return the sorted set holding the elements (changes to it change the list).
	 */
	public TreeSet<E> getTreeSet() {
		return pTreeSet;
	}

	@Override
	public Iterator<E> iterator() {
		final Iterator<E> wIt = pTreeSet.iterator();
		return new Iterator<E>() {
			@Override
			public boolean hasNext() {
				return wIt.hasNext();
			}

			@Override
			public E next() {
				return wIt.next();
			}

			@Override
			public void remove() {
				wIt.remove();
				changed();
			}
		};
	}

	@Override
	public E remove(int aIdx) {
		E wElem = get(aIdx);
		pTreeSet.remove(wElem);
		changed();
		return wElem;
	}

	@Override
	public boolean remove(Object aElem) {
		boolean wRemoved;
		try {
			wRemoved = pTreeSet.remove(aElem);
		} catch (ClassCastException e) {
			wRemoved = false;
		}
		if (wRemoved) {
			changed();
		}
		return wRemoved;
	}

	/**
	 * Sorts the list again with another comparator.
	 */
	public void setComparator(CXAbstractListComparator<E> aComp) {
		TreeSet<E> wTreeSet = new TreeSet<E>(aComp);
		wTreeSet.addAll(pTreeSet);
		pTreeSet = wTreeSet;
		pComparator = aComp;
		changed();
	}

	@Override
	public int size() {
		return pTreeSet.size();
	}
}
