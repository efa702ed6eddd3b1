package com.ixvodex.adminsrv.js.requests;

import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.js.main.CAdminManagerServices;
import com.ixvodex.adminsrv.requests.CAdminAbstractRequest;

import org.w3c.dom.Element;

/**
 * getServices<br>
 */
public class CAdminReqGetServices extends CAdminAbstractRequest {

  /**
   * @param aEnv        : Le contexte de travail.
   * @param aID         : L'identificateur de la requete.
   * @param aParams     : Les parametres de la requete.
   * @param aResults    : Le noeud resultat de la requete.
   * @throws Exception  : En cas de probleme.
   */
  public CAdminReqGetServices(CAdminContext aEnv, String aID, Element aParams, Element aResults) throws Exception {
    super(aEnv, aID, aParams, aResults);
  }

  /**
   * Execute la requete
   *
   * @throws Exception
   */
  @Override
  public boolean execute() throws Exception {
    logBeginStep(getID().toUpperCase());

    // The services manager writes the service information straight into the output element.
    final CAdminManagerServices wServicesMgr = (CAdminManagerServices) getContext().getListOfManager().getManager(CAdminManagerServices.class);
    wServicesMgr.getServicesInfos(getOutputDataElmt());

    logEndStep();
    return true;
  }
}
