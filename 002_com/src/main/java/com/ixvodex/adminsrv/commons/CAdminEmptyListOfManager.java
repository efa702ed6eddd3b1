/*
 * Manager list with no reset ids, used by CAdminContext's no-argument constructor; each override
 * logs the lookup or creation and then defers to CAdminAbstractListOfManager.
 */
package com.ixvodex.adminsrv.commons;

public class CAdminEmptyListOfManager extends CAdminAbstractListOfManager{
	/**
	 * Shared zero-length array passed to the base constructor.
	 */
	private static String[] sListResetMgrIds = new String[0];

	public CAdminEmptyListOfManager(CAdminContext aAdminContext) {
		super(aAdminContext, sListResetMgrIds);
	}

	@Override
	protected Class<?> getManagerClass(String aID) throws Exception {
		logGetManagerClassFromId(aID);
		return super.getManagerClass(aID);
	}
	
	@Override
	protected String getManagerId(Class<?> aClassOfManager) throws Exception {
    	logGetManagerFromClassId(aClassOfManager);
    	return super.getManagerId(aClassOfManager);
    }

	@Override
    protected CAdminAbstractManager newInstance(String aID) throws Exception {
	    logNewManagerFromId(aID);
	    return super.newInstance(aID);
    }
	
}
