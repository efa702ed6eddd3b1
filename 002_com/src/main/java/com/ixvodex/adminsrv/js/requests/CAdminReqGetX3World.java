package com.ixvodex.adminsrv.js.requests;

import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.js.main.CAdminManagerX3World;
import com.ixvodex.adminsrv.requests.CAdminAbstractRequest;

import org.w3c.dom.Element;

/**
 * getX3World<br>
 */
public class CAdminReqGetX3World extends CAdminAbstractRequest {

  /**
   * @param aEnv        : Le contexte de travail.
   * @param aID         : L'identificateur de la requete.
   * @param aParams     : Les parametres de la requete.
   * @param aResults    : Le noeud resultat de la requete.
   * @throws Exception  : En cas de probleme.
   */
  public CAdminReqGetX3World(CAdminContext aEnv, String aID, Element aParams, Element aResults) throws Exception {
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

    // The X3World manager appends its solutions under the output element.
    final CAdminManagerX3World wX3WorldMgr = (CAdminManagerX3World) getContext().getListOfManager().getManager(CAdminManagerX3World.class);
    wX3WorldMgr.getSolutions(getOutputDataElmt());

    logEndStep();
    return true;
  }
}
