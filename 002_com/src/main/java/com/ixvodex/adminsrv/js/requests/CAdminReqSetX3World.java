package com.ixvodex.adminsrv.js.requests;

import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.js.main.CAdminConfigJS;
import com.ixvodex.adminsrv.js.main.CAdminManagerConfig;
import com.ixvodex.adminsrv.js.main.CAdminManagerServices;
import com.ixvodex.adminsrv.js.main.CAdminManagerX3World;
import com.ixvodex.adminsrv.requests.CAdminAbstractRequest;

import org.w3c.dom.Element;

/**
 * setX3World<br>
 */
public class CAdminReqSetX3World extends CAdminAbstractRequest {

  /**
   * @param aEnv        : Le contexte de travail.
   * @param aID         : L'identificateur de la requete.
   * @param aParams     : Les parametres de la requete.
   * @param aResults    : Le noeud resultat de la requete.
   * @throws Exception  : En cas de probleme.
   */
  public CAdminReqSetX3World(CAdminContext aEnv, String aID, Element aParams, Element aResults) throws Exception {
    super(aEnv, aID, aParams, aResults);
  }

  @Override
  public boolean execute() throws Exception {
    logBeginStep(getID().toUpperCase());

    final CAdminManagerConfig wManagerConfig = (CAdminManagerConfig) getContext().getListOfManager().getManager(CAdminManagerConfig.class);
    // The current config is read before the solutions are set and handed to the X3World manager
    // together with the input.
    final CAdminConfigJS wParams = wManagerConfig.getConfig(true);

    final CAdminManagerX3World wX3WorldMgr = (CAdminManagerX3World) getContext().getListOfManager().getManager(CAdminManagerX3World.class);
    wX3WorldMgr.setSolutions(getInputDataElmt() , wParams);

    CAdminManagerServices wServicesMgr = (CAdminManagerServices) getContext().getListOfManager().getManager(CAdminManagerServices.class);
    // All services are restarted after the change.
    wServicesMgr.servicesRestartAll();

    logEndStep();
    return true;
  }
}
