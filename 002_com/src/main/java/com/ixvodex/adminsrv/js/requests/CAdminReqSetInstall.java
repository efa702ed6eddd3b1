package com.ixvodex.adminsrv.js.requests;

import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminManagerRepository;
import com.ixvodex.adminsrv.js.main.CAdminConfigJS;
import com.ixvodex.adminsrv.js.main.CAdminConfigJSInstall;
import com.ixvodex.adminsrv.js.main.CAdminManagerConfig;
import com.ixvodex.adminsrv.js.main.CAdminManagerTargets;
import com.ixvodex.adminsrv.js.main.CAdminManagerX3World;
import com.ixvodex.adminsrv.requests.CAdminAbstractRequest;
import com.ixvodex.util.CXDomUtils;

import org.w3c.dom.Element;

/**
 * Requete setInstall -
 * Cette requete permet de <b>reinitialiser</b> vos paramètres<br>
 * <br>
 * keepconfig : conserver ou non les paramètres existants.<br>
 * fields : la liste des champs de l'installation.<br>
 */
public class CAdminReqSetInstall extends CAdminAbstractRequest
{
  /**
   * Read as a boolean; missing or null counts as false in keepConfig().
   */
  public static final String TAG_KEEPCFG = "keepconfig";

  private Boolean pKeepConfig = null;
  private CAdminConfigJSInstall pFieldList = null;

  /**
   * @param aEnv        : Le contexte de travail.
   * @param aID         : L'identificateur de la requete.
   * @param aParams     : Les parametres de la requete.
   * @param aResults    : Le noeud resultat de la requete.
   * @throws Exception  : En cas de probleme.
   */
  public CAdminReqSetInstall(CAdminContext aEnv, String aID, Element aParams, Element aResults) throws Exception {
    super(aEnv, aID, aParams, aResults);
    // With no input data, Init is skipped and the field list stays null, so execute does nothing
    // but log.
    if (getInputDataElmt() == null)
      addMsgWarning("req.noparams", getID());
    else
      Init(aParams);
  }

  /**
   * Recuperation des parametres
   *
   * @param aParams : Les parametres de la requete.
   * @throws Exception
   */
  private void Init(Element aParams) throws Exception  {
    logBeginStep("Init SetInstall Request");

    // On lit le champ keepConfig du xml
    pKeepConfig = CXDomUtils.getValueBool(CXDomUtils.getFirstChildElmtByTag(aParams, TAG_KEEPCFG));

    // On recupere la liste des champs
    final Element wElmt = CXDomUtils.getFirstChildElmtByTag(aParams, "fields");
    // The field list is built even when the "fields" element is missing; an empty list only gives
    // a warning and execute still runs.
    pFieldList = new CAdminConfigJSInstall(wElmt);
    logWrite(pFieldList.dump());

    if (pFieldList.isEmpty())
      addMsgWarning("req.noparams", getID());

    logEndStep();
  }

  /**
   * @return true, s'il faut conserver les parametres de l'ancienne installation
   */
  public boolean keepConfig() {
    return (pKeepConfig != null && pKeepConfig);
  }

  /**
   * @return Liste des parametres du tag fields
   */
  public CAdminConfigJSInstall getFieldList() {
    return pFieldList;
  }

  /**
   * Execute la requete SetInstall
   *
   * @throws Exception
   */
  @Override
  public boolean execute() throws Exception {
    logBeginStep(getID().toUpperCase());

    // The order matters: repository first, then saved config, then targets, then X3World, each
    // using the same keepConfig flag.
    if (getFieldList() != null) {
      // 1. Traiter les parametres saisis
      CAdminManagerRepository wRepositoryMgr = (CAdminManagerRepository) getContext().getListOfManager().getManager(CAdminManagerRepository.class);
      wRepositoryMgr.setInstall(getFieldList().getEmbededSofts(), keepConfig());

      // 2. Sauvegarder les parametres saisis
      CAdminManagerConfig wConfigMgr = (CAdminManagerConfig) getContext().getListOfManager().getManager(CAdminManagerConfig.class);
      // A fresh empty CAdminConfigJS is passed as the third argument.
      wConfigMgr.setInstall(getFieldList(), keepConfig(), new CAdminConfigJS());

      // 3. Installation des cibles
      CAdminManagerTargets wTargetsMgr = (CAdminManagerTargets) getContext().getListOfManager().getManager(CAdminManagerTargets.class);
      wTargetsMgr.setInstall();

      // 4. Installation X3World
      CAdminManagerX3World wX3WorldMgr = (CAdminManagerX3World) getContext().getListOfManager().getManager(CAdminManagerX3World.class);
      wX3WorldMgr.setInstall(keepConfig());
    }

    logEndStep();
    return true;
  }
}
