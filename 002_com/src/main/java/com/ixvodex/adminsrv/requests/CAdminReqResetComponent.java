/*
 * Handles the component reset request. It finds the config manager "mgrconfig" and checks whether
 * a configuration exists. Without one it only adds the cfg.nocfg warning. With one it passes every
 * reset element from the input data, as reset verbs, to the manager list for the current profile.
 * execute returns true in both cases.
 */
package com.ixvodex.adminsrv.requests;

import com.ixvodex.adminsrv.commons.CAdminAbstractManagerConfig;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminResetVerb;
import com.ixvodex.adminsrv.commons.CAdminResetVerbs;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Representation de la classe reset
 */
public class CAdminReqResetComponent extends CAdminAbstractRequest {

    public CAdminReqResetComponent(CAdminContext aContext,String aID, Element aParams, Element aResults) throws Exception{
        super(aContext,aID, aParams, aResults);
    }
    @Override
    public boolean execute() throws Exception {
        logBeginStep(getBeginStepExecInfo());
        //Determiner si une configuration a deja ete effectuee
        CAdminAbstractManagerConfig wManagerConfig=(CAdminAbstractManagerConfig)getContext().getListOfManager().getManager("mgrconfig",getContext());
        boolean wConfigAvailable=wManagerConfig.existConfig();
        logWriteDescr("ConfigAvailable",String.valueOf(wConfigAvailable));
        //Pas de configuration => RAS on ne reset pas
        if(!wConfigAvailable){
            addMsgWarning("cfg.nocfg");
        }else {
            //Un reset a ete initialise => on reset la configuration
            getContext().getListOfManager().resetManagersConfig(getProfileId(),getContext(),readParams());
        }
        logEndStep();
        return true;
    }

    private CAdminResetVerbs readParams() throws Exception {
        CAdminResetVerbs wListOfResetVerb= new CAdminResetVerbs(getContext());
        // Descendant search in document order; no reset element gives an empty verb list, not an
        // error.
        NodeList wResetElmts=getInputDataElmt().getElementsByTagName("reset");
        int wMax=wResetElmts.getLength();
        for(int wI=0;wI<wMax;wI++){
            Element wResetElmt=(Element)wResetElmts.item(wI);
            wListOfResetVerb.add(CAdminResetVerb.newAdminResetVerb(getContext(),wResetElmt));
        }
        return wListOfResetVerb;
    }
}
