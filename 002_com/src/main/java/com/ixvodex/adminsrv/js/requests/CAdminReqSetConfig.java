package com.ixvodex.adminsrv.js.requests;

import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.js.main.CAdminConfigJS;
import com.ixvodex.adminsrv.js.main.CAdminManagerConfig;
import com.ixvodex.adminsrv.requests.CAdminAbstractRequest;
import com.ixvodex.util.CXDomUtils;

import org.w3c.dom.Element;

/**
 * setConfig<br>
 */
public class CAdminReqSetConfig extends CAdminAbstractRequest {

  /**
   * @param aContext    : Le contexte de travail.
   * @param aID         : L'identificateur de la requete.
   * @param aParams     : Les parametres de la requete.
   * @param aResults    : Le noeud resultat de la requete.
   * @throws Exception  : En cas de probleme.
   */
  public CAdminReqSetConfig(CAdminContext aContext, String aID, Element aParams, Element aResults)  throws Exception  {
    super(aContext, aID, aParams, aResults);
  }

  @Override
  public boolean execute() throws Exception {
    logBeginStep(getID().toUpperCase());

    final CAdminManagerConfig wConfigMgr = (CAdminManagerConfig) getContext().getListOfManager().getManager(CAdminManagerConfig.class);
    wConfigMgr.setConfig(readParams());

    logEndStep();
    return true;
  }

  /**
   * Lecture des parametres.
   * @return CAdminConfigJS : Liste des parametres
   * @throws Exception
   */
  private CAdminConfigJS readParams() throws Exception {
    // Each direct child element becomes one entry, tag name to text; a repeated tag goes to put
    // again, so the effect depends on CAdminConfigJS.put.
    CAdminConfigJS wResult = new CAdminConfigJS();
    Element wElmt = CXDomUtils.getFirstChildElmt(getInputDataElmt());
    while (wElmt != null) {
      wResult.put(wElmt.getTagName(), CXDomUtils.getTextNode(wElmt));
      // Only element siblings are followed; text and comment nodes are skipped.
      wElmt = CXDomUtils.getFirstSiblingElmt(wElmt);
    }
    return wResult;
  }
}
