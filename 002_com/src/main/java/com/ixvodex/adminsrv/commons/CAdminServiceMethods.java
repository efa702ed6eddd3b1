/*
 * Keeps a sorted collection of service methods that holds only one entry per type. After each
 * insertion, add walks the sorted order, finds the first two neighbours that share a type and
 * drops the later one. add then reports whether the new entry survived. Lookup and removal by id
 * compare the id with each entry's type only.
 */
package com.ixvodex.adminsrv.commons;

import com.ixvodex.util.CXAbstractListComparator;
import com.ixvodex.util.CXSortList;

import java.util.Iterator;

public class CAdminServiceMethods extends CXSortList<CAdminServiceMethod>
{
	private static final long serialVersionUID = 2080623132114744227L;

	public CAdminServiceMethods(boolean aSortAsc)
	{
		this(new CServiceMethodComparator(aSortAsc));
	}
	// ---------------------------------------------------------------------------	
	public CAdminServiceMethods(CXAbstractListComparator<CAdminServiceMethod> aComp)
	{
		super(aComp);
	}
	
	// ---------------------------------------------------------------------------	
	public boolean addIfNew(CAdminServiceMethod aAdminServiceMethod)
	{
		// contains is checked first, so an entry equal to one already present is never inserted.
		boolean wAdded = false;
		if (!contains(aAdminServiceMethod))
			wAdded = add(aAdminServiceMethod);
		return wAdded;
	}

	// ---------------------------------------------------------------------------
	@Override
	public boolean add(CAdminServiceMethod aAdminServiceMethod)
	{
		boolean wAdded = super.add(aAdminServiceMethod);
		if (wAdded)
		{
			this.keepWeightestServiceMethod();
			// The new entry may itself be the one just dropped as a duplicate type. In that case
			// add returns false even though the insertion succeeded.
			wAdded = this.contains(aAdminServiceMethod);
		}
		return wAdded;
	}

	/**
	 * Si le service existe déjà, conserve que la définition avec le poids le plus lourd
	 */
	private boolean keepWeightestServiceMethod()
	{
		boolean wRemoved = false;

		// Attention : le iterator est sorted
		// Donc : les services identiques sont entre eux (ils sont voisins) en 1er par poids
		Iterator<CAdminServiceMethod> wIt = getTreeSet().iterator();
		if (wIt.hasNext())
		{
			CAdminServiceMethod wAdminMethod = wIt.next();

			String wPreviousType = null;
			String wType = wAdminMethod.getType();
			do
			{
				if (!wIt.hasNext())
					return wRemoved;

				wPreviousType = wType;
				wAdminMethod = wIt.next();
				wType = wAdminMethod.getType();

			} while (!wPreviousType.equals(wType));

			// Delete the last
			wRemoved = this.remove(wAdminMethod);
		}
		return wRemoved;
	}

	// ---------------------------------------------------------------------------
	public boolean containsService(String aId)
	{
		return findService(aId) != null;
	}

	// ---------------------------------------------------------------------------
	public CAdminServiceMethod removeService(String aId)
	{
		CAdminServiceMethod wCAdminServiceMethod = findService(aId);
		if (wCAdminServiceMethod != null)
			super.remove(wCAdminServiceMethod);
		return wCAdminServiceMethod;
	}

	// ---------------------------------------------------------------------------
	private CAdminServiceMethod findService(String aId)
	{
		CAdminServiceMethod wFound = null;

		// The loop returns null for an empty collection or when no type matches. Otherwise it
		// returns the first entry in sort order whose type equals aId.
		Iterator<CAdminServiceMethod> wIt = getTreeSet().iterator();
		if (wIt.hasNext())
		{
			CAdminServiceMethod wAdminMethod;
			do
			{
				if (!wIt.hasNext())
					return wFound;
				wAdminMethod = wIt.next();
			} while (!wAdminMethod.getType().equals(aId));

			wFound = wAdminMethod;
		}
		return wFound;
	}

	// ---------------------------------------------------------------------------
	protected boolean checkObject(Object aObject)
	{
		// Accepts only CAdminServiceMethod instances, whatever their content.
		return aObject instanceof CAdminServiceMethod;
	}

	// ---------------------------------------------------------------------------
	@Override
	protected CXAbstractListComparator<CAdminServiceMethod> getDefaultComparator(boolean aSortAsc)
	{
		return new CServiceMethodComparator(aSortAsc);
	}

	// ---------------------------------------------------------------------------
}
