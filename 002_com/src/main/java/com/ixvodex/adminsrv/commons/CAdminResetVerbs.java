package com.ixvodex.adminsrv.commons;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * List of reset verbs for one admin context; a verb with id ALL acts as a wildcard for every
 * lookup.
 */
public class CAdminResetVerbs extends ArrayList<CAdminResetVerb>
{
	private static final long serialVersionUID = -6183500272561993694L;

	private CAdminContext pAdminContext;

	// Vrai si ALL est déclaré
	private boolean pContainAll = false;

	// ---------------------------------------------------------------------------
	public CAdminResetVerbs(CAdminContext aContext)
	{
		pAdminContext = aContext;
	}

	// ---------------------------------------------------------------------------
	public CAdminContext getContext()
	{
		return pAdminContext;
	}

	/**
	 * Récupère le verbe correpondant à l'id.
	 * @param aId
	 * @return le verbe, celui de ALL ou null
	 */
	public CAdminResetVerb getVerb(EAdminResetVerbId aId)
	{
		// Recherche si le verbe existe
		CAdminResetVerb wVerb = finVerb(aId);

		// Si non trouvé, cherche si All est déclaré
		if (wVerb == null)
			wVerb = finVerb(EAdminResetVerbId.ALL);

		// An exact id match wins over ALL; null only when neither is in the list.
		return wVerb;
	}

	/**
	 * Recherche l'id
	 *
	 * @param aId
	 * @return le verbe ou null
	 */
	private CAdminResetVerb finVerb(EAdminResetVerbId aId)
	{
		Iterator<CAdminResetVerb> wVerbs = this.iterator();
		while (wVerbs.hasNext())
		{
			CAdminResetVerb wVerb = wVerbs.next();
			if (wVerb.hasId(aId))
				return wVerb;
		}
		return null;
	}

	// ---------------------------------------------------------------------------
	public boolean containsVerb(EAdminResetVerbId aId)
	{
		// Once an ALL verb has been added, every id counts as contained, so the linear search is
		// skipped.
		if (pContainAll) 
			return pContainAll; // optim
		
		return finVerb(aId) != null;
	}

	// ---------------------------------------------------------------------------
	/* (non-Javadoc)
	 * @see java.util.ArrayList#add(java.lang.Object)
	 */
	@Override
	public boolean add(CAdminResetVerb aVerb)
	{
		boolean wAdded = super.add(aVerb);
		if (wAdded)
		{
			// The flag is only ever set, never cleared, so removing the ALL verb through other
			// list methods leaves containsVerb answering true.
			if (!pContainAll && aVerb.hasId(EAdminResetVerbId.ALL))
				pContainAll = true;
		}
		return wAdded;
	}

	public String toStringDescr()
	{
		StringBuilder wSB = new StringBuilder();
		Iterator<CAdminResetVerb> wVerbs = this.iterator();
		while (wVerbs.hasNext())
		{
			CAdminResetVerb wVerb = wVerbs.next();
			// Comma goes before every label but the first, so an empty list gives an empty string.
			if (wSB.length() > 0)
				wSB.append(',');
			wSB.append(wVerb.getId().getLib());
		}
		return wSB.toString();
	}
	
	// ---------------------------------------------------------------------------
	
}
