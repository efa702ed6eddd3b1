package com.ixvodex.util;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Sorted list of the entries of a Properties, ordered by key or by value.
 */
public class CXSortListProperties extends CXSortList<Map.Entry<Object, Object>> {
	
	private static final long serialVersionUID = 9156273794753617100L;

	public CXSortListProperties() {
	}

	public CXSortListProperties(boolean aSortAsc) {
		super(aSortAsc);
	}

	public CXSortListProperties(CPropertiesComparator<Map.Entry<Object, Object>> aComp) {
		super(aComp);
	}

	public CXSortListProperties(Properties aData, boolean aSortAsc) throws Exception {
		this(aData, aSortAsc, true);
	}

	/**   cree une liste triee des Map.Entry<Object, Object> d'un Properties.
	 * 
	 * @param aData Properties à trier.
	 * @param aSortAsc true pour un tri ascendant.
	 * @param aSortByKey true pour un tri sur les keys.
	 */
	public CXSortListProperties(Properties aData, boolean aSortAsc, boolean aSortByKey) throws Exception {
		// Sorts on the key by default; the 2-argument constructor passes true.
		init(	aData.entrySet().iterator()
				, new CPropertiesComparator<Map.Entry<Object, Object>>(aSortAsc, aSortByKey));
	}

	/**    initialise la liste avec Iterator et un Comparator.
	 */
	private void init(
			Iterator<Map.Entry<Object, Object>> aIt
			, CPropertiesComparator<Map.Entry<Object, Object>> aComp) {
		// The comparator is set before any add(), so every entry is added under the chosen order.
		setComparator(aComp);
		// A null iterator leaves the list empty.
		if (aIt != null) {
			while (aIt.hasNext())
				add(aIt.next());
		}
	}
}
