/*
 * Pairs a reset verb id with its list of flags, both parsed from an XML element's id and flag
 * attributes, and answers whether a given id or flag is the one held.
 */
package com.ixvodex.adminsrv.commons;

import java.util.List;

import org.w3c.dom.Element;

public class CAdminResetVerb extends CAdminObject 
{	
	private EAdminResetVerbId pId;
	private List<EAdminResetVerbFlag> pFlags;
	
	/**
	 * Parsing and checking of the attribute texts is left to the enum factories.
	 */
	public static CAdminResetVerb newAdminResetVerb(CAdminContext aContext, Element aRestElmt) throws Exception 
	{
		String wIdLib = aRestElmt.getAttribute("id");
		String wFlagLib = aRestElmt.getAttribute("flag");
		
		return new CAdminResetVerb(aContext,
								   EAdminResetVerbId.newResetVerbId(wIdLib),
								   EAdminResetVerbFlag.newListOfResetFlag(wFlagLib));
	}
	
	public CAdminResetVerb(CAdminContext aContext, EAdminResetVerbId aId, List<EAdminResetVerbFlag> aFlags) throws Exception 
	{
		super(aContext);
		pId = aId;
		pFlags = aFlags;
	}	
	public List<EAdminResetVerbFlag> getFlags() 
	{
		return pFlags;
	}
	public EAdminResetVerbId getId() 
	{
		return pId;
	}
	public boolean hasFlag(EAdminResetVerbFlag aFlag)
	{
		return (EAdminResetVerbFlag.isFlagToInList(pFlags, aFlag));
	}
	public boolean hasId(EAdminResetVerbId aId)
	{
		return pId.equals(aId);
	}
}
