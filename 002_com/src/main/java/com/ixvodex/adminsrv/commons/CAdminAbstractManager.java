/*
 * Base for managers that carry a lowercase id and build DOM results. addInfoHeader appends a child
 * element whose status attribute comes from CXStringUtils.boolToOkKo.
 */
package com.ixvodex.adminsrv.commons;

import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXStringUtils;

import org.w3c.dom.Element;

public abstract class CAdminAbstractManager extends CAdminDomBuilder implements IAdminManager {

	public static final String ATTR_STATUS = "status";
	public static final String TAG_RESET = "reset";

	public static final String ATTR_ID = "id";
	public static final String ATTR_FLAG = "flag";
	
	private String pID = null ;
	
	/**
	 * The id must not be null and is lowercased, which matches the lowercase keys used by the
	 * manager registry.
	 */
	public CAdminAbstractManager(CAdminContext aEnv, String aID) throws Exception {
		super(aEnv);
		CAdminError.assertNotNull( aID);
		pID = aID.toLowerCase() ;
 	}
	
	public String getID() { return pID; }
	
	protected static Element addInfoHeader( Element aRoot,String aTag,boolean aSatus) {
		Element wElmt = CXDomUtils.appendChildElmt(aRoot, aTag) ;
		wElmt.setAttribute(ATTR_STATUS, CXStringUtils.boolToOkKo(aSatus) ) ;
		return wElmt ;
	}
}
