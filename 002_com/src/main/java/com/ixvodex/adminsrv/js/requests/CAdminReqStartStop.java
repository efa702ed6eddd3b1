package com.ixvodex.adminsrv.js.requests;

import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminError;
import com.ixvodex.adminsrv.js.main.CAdminManagerServices;
import com.ixvodex.adminsrv.requests.CAdminAbstractRequest;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Start, Stop<br>
 */
public class CAdminReqStartStop extends CAdminAbstractRequest {
  public static final String TAG_SERVICES = "services";
  public static final String TAG_SERVICE  = "service";
  public static final String ATR_ID       = "id";

  /**
   * @param aEnv        : Le contexte de travail.
   * @param aID         : L'identificateur de la requete.
   * @param aParams     : Les parametres de la requete.
   * @param aResults    : Le noeud resultat de la requete.
   * @throws Exception  : En cas de probleme.
   */
  public CAdminReqStartStop(CAdminContext aEnv, String aID, Element aParams, Element aResults) throws Exception {
    super(aEnv, aID, aParams, aResults);
  }

  /**
   * Execute les requetes Start, Stop
   *
   * @throws Exception
   */
  @Override
  public boolean execute() throws Exception {
    logBeginStep(getID().toUpperCase());

    final CAdminManagerServices wServicesMgr = (CAdminManagerServices) getContext().getListOfManager().getManager(CAdminManagerServices.class);
    final NodeList wList = getInputDataElmt().getElementsByTagName(TAG_SERVICE);

    if (wList.getLength() == 0)
      addMsgWarning("cfg.noservice", getID());

    for (int wI = 0; wI < wList.getLength(); wI++) {
      // A missing id attribute gives an empty string, which is passed on as the service id.
      String wId = ((Element) wList.item(wI)).getAttribute(ATR_ID);
      // The request id is matched without regard to case; any other id posts "req.badid" once per
      // service element, and nothing runs when the list is empty.
      if (getID().equalsIgnoreCase("start")) {
        wServicesMgr.serviceStart(wId, null);
      } else if (getID().equalsIgnoreCase("stop")) {
        wServicesMgr.serviceStop(wId, null);
      } else {
        CAdminError.errPost("req.badid", getID()); // Identificateur de requete incorrect
      }
    }
    logEndStep();
    return true;
  }
}
