package com.ixvodex.util;

import java.util.Map;

/**
 * CPropertiesComparator.
 * Sorted by keys (Map.Entry.getKey())
 * Comparator - compare Object
 * Special patch for Properties sort
 */
class CPropertiesComparator<E> extends CXAbstractListComparator<E>
{
	// By default Sorted by KEY
	boolean	pSortByKey	= true;

	/**
	 * Constructor for sorted ASC by KEY
	 */
	public CPropertiesComparator()
	{
		super();
	}

	/**
	 * CPropertiesComparator()
	 * 
	 * @param aSortAsc true - ascending direction, false - descending direction Sorted by KEY
	 */
	public CPropertiesComparator(boolean aSortAsc)
	{
		super(aSortAsc);
	}

	/**
	 * CPropertiesComparator()
	 * 
	 * @param aSortAsc true - ascending direction, false - descending direction
	 * @param aSortByKey
	 *            true - compare by KEY, false - compare by VALUE
	 */
	public CPropertiesComparator(boolean aSortAsc, boolean aSortByKey)
	{
		super(aSortAsc);
		pSortByKey = aSortByKey;
	}

	/**
	 * equalsObjects()
	 * Overridden
	 */
	@Override
	protected boolean equalsObjects(Object aEntryA, Object aEntryB)
	{
		// Equality looks only at keys, even when sorting is by value; entries must be Map.Entry
		// objects with String keys.
		String wKeyA = (String)((Map.Entry)aEntryA).getKey();
		String wKeyB = (String)((Map.Entry)aEntryB).getKey();
		return wKeyA.equals(wKeyB);
	}

	/**
	 * compare Object
	 */
	@Override
	protected int compareObjects(Object aEntryA, Object aEntryB)
	{
		// Natural String order on key or value; a null key or value throws here.
		return getData(aEntryA).compareTo(getData(aEntryB));
	}

	protected String getData(Object aEntry)
	{
		// Fixed at construction; when false, values must be Strings too or the cast fails.
		if (pSortByKey)
			return (String)((Map.Entry)aEntry).getKey();
		else
			return (String)((Map.Entry)aEntry).getValue();
	}
}
