package com.ixvodex.adminsrv.js.requests;

import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminServiceMethod;
import com.ixvodex.adminsrv.js.main.CAdminManagerServices;
import com.ixvodex.adminsrv.requests.CAdminAbstractRequest;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * runServices<br>
 */
public class CAdminReqRunServices extends CAdminAbstractRequest {

  /**
   * @param aEnv        : Le contexte de travail.
   * @param aID         : L'identificateur de la requete.
   * @param aParams     : Les parametres de la requete.
   * @param aResults    : Le noeud resultat de la requete.
   * @throws Exception  : En cas de probleme.
   */
  public CAdminReqRunServices(CAdminContext aEnv, String aID, Element aParams, Element aResults) throws Exception {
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

    final CAdminManagerServices wServicesMgr = (CAdminManagerServices) getContext().getListOfManager().getManager(CAdminManagerServices.class);

    final ArrayList<CAdminServiceMethod> wListMeth = new ArrayList<>();
    // getElementsByTagName searches all descendants, so nested "service" elements are found as
    // well.
    final NodeList wList = getInputDataElmt().getElementsByTagName("service");

    // An empty list only produces a warning; the manager is still called with an empty list.
    if (wList.getLength() == 0)
      addMsgWarning("cfg.noservice", getID());

    for (int wI = 0; wI < wList.getLength(); wI++) {
      final CAdminServiceMethod wParams = new CAdminServiceMethod((Element) wList.item(wI));
      wListMeth.add(wParams);
    }
    // All service methods are collected first and passed to the manager in one call, in document
    // order.
    wServicesMgr.servicesRunMethodByActions(wListMeth);

    logEndStep();
    return true;
  }

}
