package com.ixvodex.adminsrv.js.requests;

import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.js.main.CAdminConfigJS;
import com.ixvodex.adminsrv.js.main.CAdminManagerConfig;
import com.ixvodex.adminsrv.requests.CAdminAbstractRequest;

import org.w3c.dom.Element;

/**
 * getConfig<br>
 */
public class CAdminReqGetConfig extends CAdminAbstractRequest  {

  /**
   * @param aEnv        : Le contexte de travail.
   * @param aID         : L'identificateur de la requete.
   * @param aParams     : Les parametres de la requete.
   * @param aResults    : Le noeud resultat de la requete.
   * @throws Exception  : En cas de probleme.
   */
  public CAdminReqGetConfig(CAdminContext aEnv, String aID, Element aParams, Element aResults) throws Exception {
    super(aEnv, aID, aParams, aResults);
  }

  /**
   * Execute les requetes getConfig
   *
   * @throws Exception
   */
  @Override
  public boolean execute() throws Exception {
    logBeginStep(getID().toUpperCase());

    final CAdminManagerConfig wManagerConfig = (CAdminManagerConfig) getContext().getListOfManager().getManager(CAdminManagerConfig.class);
    // The argument true is passed through unchanged to the config manager; the result is written
    // under the request's output element.
    final CAdminConfigJS wParams = wManagerConfig.getConfig(true);

    wParams.addToDom(getOutputDataElmt());

    logEndStep();
    return true;
  }
}
