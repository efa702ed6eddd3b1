package com.ixvodex.adminsrv.requests;

import com.ixvodex.adminsrv.commons.CAdminContext;

import org.w3c.dom.Element;

/**
 * Representation de la classe getinfo
 */
public class CAdminReqGetInfo extends CAdminAbstractRequest {

    public CAdminReqGetInfo(CAdminContext aEnv,String aID, Element aParams, Element aResults) throws Exception {
        super(aEnv,aID, aParams, aResults);
    }

    @Override
    public boolean execute() throws Exception {
        // Asks the manager list for the info of every manager, filtered by the request profile,
        // and writes it into the output element.
        logBeginStep(getID().toUpperCase());
        //sensibilisation au profile utilisateur: appel direct au gestionnaire de manager
        getContext().getListOfManager().getManagersInfo(getProfileId(),getOutputDataElmt(),getContext());
        logEndStep();
        return true;
    }
}
