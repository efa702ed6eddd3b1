package com.ixvodex.adminsrv.js.requests;

import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminManagerRepository;
import com.ixvodex.adminsrv.js.main.CAdminConfigJSInstall;
import com.ixvodex.adminsrv.repository.CAdminRepository;
import com.ixvodex.adminsrv.repository.CAdminRepositoryConsole;
import com.ixvodex.adminsrv.requests.CAdminAbstractRequest;

import org.w3c.dom.Element;

/**
 * getRepository<br>
 */
public class CAdminReqGetRepository extends CAdminAbstractRequest  {

  /**
   * @param aContext    : Le contexte de travail.
   * @param aID         : L'identificateur de la requete.
   * @param aParams     : Les parametres de la requete.
   * @param aResults    : Le noeud resultat de la requete.
   * @throws Exception  : En cas de probleme.
   */
  public CAdminReqGetRepository(CAdminContext aContext, String aID, Element aParams, Element aResults) throws Exception {
    super(aContext, aID, aParams, aResults);
  }

  /**
   * Execute les requetes getRepository
   *
   * @throws Exception
   */
  @Override
  public boolean execute() throws Exception {
    logBeginStep(getID().toUpperCase());

    final CAdminRepositoryConsole wRepositConsole = new CAdminRepositoryConsole(getContext());
    // The install config file is read so that the embedded software list selects which repository
    // is returned.
    final CAdminConfigJSInstall wAwisInstall = new CAdminConfigJSInstall(getContext().getFileContext().getFileConfigInstall(false));

    final String wEmbedded = wAwisInstall.getEmbededSofts(); // EmbeddedSoftwares

    final CAdminManagerRepository wRepositoryMgr = (CAdminManagerRepository) getContext().getListOfManager().getManager(CAdminManagerRepository.class);
    // The repository for that embedded software list is added to the output element by the console
    // helper.
    final CAdminRepository wRepository = wRepositoryMgr.getRepository(wEmbedded);

    wRepositConsole.addRepositoryToDom(getOutputDataElmt(), wRepository);

    logEndStep();
    return true;
  }



}
