/*
 * Registry that maps manager IDs to manager classes and instances for the admin server, extending
 * the generic list with four managers of its own. Three mapping methods must agree: an ID handled
 * in newInstance needs the same branch in getManagerClass and getManagerId, otherwise lookups by
 * class and by ID diverge. Unknown IDs and classes fall through to the superclass.
 */
package com.ixvodex.adminsrv.js.main;

import com.ixvodex.adminsrv.commons.CAdminAbstractListOfManager;
import com.ixvodex.adminsrv.commons.CAdminAbstractManager;
import com.ixvodex.adminsrv.commons.CAdminContext;

public class CAdminListOfManager extends CAdminAbstractListOfManager {
    /**
     * IDs handed to the superclass as the reset list; mgrrepository has no branch here, so the
     * superclass resolves it.
     */
    private static String[] sListResetMgrIds = {
        "mgrservices",
        "mgrx3world",
        "mgrtargets",
        "mgrconfig",
        "mgrrepository"
    };

    public CAdminListOfManager(CAdminContext aAdminContext) {
        super(aAdminContext, sListResetMgrIds);
    }

    public static CAdminListOfManager getListOfManager() {
        // Casts the shared static instance, so that instance must have been created as a
        // CAdminListOfManager; if it is null, getConfig below throws NullPointerException.
        return (CAdminListOfManager) sListOfManager;
    }

    public static CAdminConfigJS getConfig(CAdminContext aContext) throws Exception {
        return getConfig(aContext, false);
    }

    public static CAdminConfigJS getConfig(CAdminContext aContext, boolean aCreateNew) throws Exception {
        // Looks up the mgrconfig manager for this context and relies on it being a
        // CAdminManagerConfig, which newInstance guarantees for that ID.
        CAdminManagerConfig wConfigMgr = (CAdminManagerConfig) getListOfManager().getManager("mgrconfig", aContext);
        return wConfigMgr.getConfig(aCreateNew);
    }

    protected CAdminAbstractManager newInstance(String aID) throws Exception {
        logNewManagerFromId(aID);
        if (aID.equals("mgrx3world"))
            return new CAdminManagerX3World(pAdminContext);
        if (aID.equals("mgrconfig"))
            return new CAdminManagerConfig(pAdminContext);
        if (aID.equals("mgrtargets"))
            return new CAdminManagerTargets(pAdminContext);
        if (aID.equals("mgrservices"))
            return new CAdminManagerServices(pAdminContext);
        return super.newInstance(aID);
    }

    protected Class<?> getManagerClass(String aID) throws Exception {
        logGetManagerClassFromId(aID);
        if (aID.equals("mgrx3world"))
            return CAdminManagerX3World.class;
        if (aID.equals("mgrconfig"))
            return CAdminManagerConfig.class;
        if (aID.equals("mgrtargets"))
            return CAdminManagerTargets.class;
        if (aID.equals("mgrservices"))
            return CAdminManagerServices.class;
        return super.getManagerClass(aID);
    }

    protected String getManagerId(Class<?> aClassOfManager) throws Exception {
        logGetManagerFromClassId(aClassOfManager);
        if (aClassOfManager.getName().equals(CAdminManagerX3World.class.getName()))
            return "mgrx3world";
        if (aClassOfManager.getName().equals(CAdminManagerConfig.class.getName()))
            return "mgrconfig";
        if (aClassOfManager.getName().equals(CAdminManagerTargets.class.getName()))
            return "mgrtargets";
        if (aClassOfManager.getName().equals(CAdminManagerServices.class.getName()))
            return "mgrservices";
        return super.getManagerId(aClassOfManager);
    }
}
