package com.ixvodex.adminsrv.commons;

import com.ixvodex.util.CXAbstractListComparator;

/**
 * Comparator of the service methods list (CAdminServiceMethods).<br>
 * Sorted by type, then by method weight, the heaviest first: the definitions of one service are
 * neighbours, the weightest in first place.
 */
public class CServiceMethodComparator extends CXAbstractListComparator<CAdminServiceMethod>
{
	/**
	 * @param aSortAsc true - ascending direction, false - descending direction
	 */
	public CServiceMethodComparator(boolean aSortAsc)
	{
		super(aSortAsc);
	}

	// ---------------------------------------------------------------------------
	@Override
	protected int compareObjects(Object aObj1, Object aObj2)
	{
		// Both objects must be CAdminServiceMethod, or the cast throws ClassCastException; the
		// order is the one CAdminServiceMethod.compareTo gives.
		return ((CAdminServiceMethod) aObj1).compareTo((CAdminServiceMethod) aObj2);
	}

	// ---------------------------------------------------------------------------
	@Override
	protected boolean equalsObjects(Object aObj1, Object aObj2)
	{
		// Only aObj1 is cast: aObj2 goes to equals as it is, so equals decides about other types.
		return ((CAdminServiceMethod) aObj1).equals(aObj2);
	}
}
