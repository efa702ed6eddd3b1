/*
 * Manages the repository configuration file used by the installation. setInstall always deletes
 * the file and rebuilds it from the model file; getRepository rebuilds it only when it is missing
 * and otherwise loads it through the file context; mgrResetConfig just deletes it. Building keeps
 * either the "embeded" or the "requisit" fields, chosen from the embedded-software flag. Every
 * deletion first writes the file content to the log.
 */
package com.ixvodex.adminsrv.commons;

import com.ixvodex.adminsrv.repository.CAdminRepository;
import com.ixvodex.util.CXFileText;
import com.ixvodex.util.CXFileUtf8;

import org.w3c.dom.Element;

/**
 * Classe utilisée pour gérer le fichier de configuration du depot des logiciels requis par l'installation x3.<br>  
 *
 */
public class CAdminManagerRepository extends CAdminAbstractManager {

  
  /**
   * Compared case-insensitively with the embedded-software argument.
   */
  static final String YES = "yes";
  /**
   * Serves both as a deposit type and as a type of field to remove from the model.
   */
  static final String REQUISIT = "requisit";
  static final String EMBEDED = "embeded";
 
  
 
  

  /**
   * Constructeur. 
   * @param aContext le contexte
   *  
   */
  public CAdminManagerRepository(CAdminContext aContext) throws Exception {
    super(aContext, "mgrrepository");
   
  }

  /**
   * Trace l'identifiant du gestionnaire.
   * 
   * @param aProfileId un identifiant
   * @param aElmt une balise
   */
  @Override
  public void mgrGetInfo(String aProfileId, Element aElmt) throws Exception {
    logBeginStep("mgrGetInfo");
    logWriteDescr("mgrId", getID());
    logEndStep();
  }
 
  
  /**
   * Revient à l'état d'origine en supprimant le fichier du depot.
   * @param aProfileId
   * @param aListOfResetVerb
   * @throws Exception
   */
  @Override
  public void mgrResetConfig(String aProfileId, CAdminResetVerbs aListOfResetVerb) throws Exception {
    logBeginStep("mgrResetConfig");
    logWriteDescr("mgrId", getID());
    deleteFile(getContext().getFileContext().getFileRepository(false));
    logEndStep();
  }

  
 
  
  
  /* *********************************
   * Installation                    *
   ***********************************/
  public void setInstall(String aEmbededSofts, boolean aKeepExistingConfig) throws Exception {
    logBeginStep("set install repository");
  
    logWriteDescr("KeepExistingConfig", aKeepExistingConfig);
    CXFileText wFileRepository = getContext().getFileContext().getFileRepository(false);
    boolean wAlreadyExist = wFileRepository.exists();
    logWriteDescr("RepositoryAlreadyExist", wAlreadyExist);
    if (wAlreadyExist) {
      boolean wDeleted = deleteFile(wFileRepository);
      logWriteDescr("RepositoryDeleted", wDeleted);
    }
    generateRepository(aEmbededSofts);
    logEndStep();
  }
  
  
  /**
   * @param aEmbededSofts
   * @return
   * @throws Exception
   */
  private CAdminRepository generateRepository(String aEmbededSofts) throws Exception {
    logBeginStep("generateRepository");
    
    logWriteDescr("EmbededSofts", aEmbededSofts);
            
    // Any value other than "yes" in any case, including null, gives a "requisit" deposit.
    String wTypeOfDeposit = getTypeOfDeposit(isEmbededSofts(aEmbededSofts));
    logWriteDescr("Type of deposit", wTypeOfDeposit);
    
    // The type removed is the opposite one: an embedded deposit drops "requisit" fields, and any
    // other deposit drops "embeded" fields.
    String wTypeOfFieldsToRemove = getTypeOfFieldsToRemove(wTypeOfDeposit);
    logWriteDescr("Type of fields  to remove", wTypeOfFieldsToRemove);
    CXFileText wFileRepositoryModel = getContext().getFileContext().getFileRepositoryModel(false);
    // createFile deletes any existing repository file and creates an empty one before the content
    // is saved into it.
    CXFileUtf8 wFileRepository = new CXFileUtf8(createFile(getContext().getFileContext().getFileRepository(false)));
    
    // The repository is loaded from the model file, not from the existing repository file.
    CAdminRepository wRepository = new CAdminRepository(getContext(), wFileRepositoryModel);
    wRepository.removeFieldsOfType(wTypeOfFieldsToRemove);
    wRepository.save(wFileRepository);
    logEndStep();
    return wRepository;
  }
  

  public CAdminRepository getRepository(String aEmbededSofts) throws Exception {
    logBeginStep("getRepository");
    CXFileUtf8 wFileRepository = getContext().getFileContext().getFileRepository(false);
    CAdminRepository wRepository;
    // An existing file is returned as it is, even if aEmbededSofts would now select the other
    // deposit type.
    if (!wFileRepository.exists() ) {
      logWrite("Repository does'nt exist.");
      wRepository = generateRepository(aEmbededSofts);
    } else {
      wRepository = getContext().getFileContext().getRepository();
    }
    logEndStep();
    return wRepository;
  }
   
  protected CXFileText createFile(CXFileText aFile) throws Exception {
    logBeginStep("Create file " + aFile.getAbsolutePath());
    // Deleting first means createNewFile starts from a new empty file instead of leaving old
    // content.
    deleteFile(aFile);
    aFile.createNewFile();
    logEndStep();
    return aFile;
  }
  
  protected boolean deleteFile(CXFileText aFile) throws Exception {
    boolean wDeleted = false;
    // A null or missing file is not touched and gives false.
    if ((aFile != null) && (aFile.exists())) {
      logBeginStep("Delete file");
      logWriteDescr("File", aFile.getAbsolutePath());
      logWrite("Log file content before deleting");
      // The content is logged before deletion, so the log keeps a copy of the removed repository.
      logRepository(aFile);
      wDeleted = aFile.delete();
      logEndStep();
    }
    return wDeleted;
  }
 
  
  private boolean isEmbededSofts(String aEmbededSofts) {
    return YES.equalsIgnoreCase(aEmbededSofts);
  }
  
  private String getTypeOfDeposit(boolean aEmbededSofts) {
    return aEmbededSofts ?  EMBEDED : REQUISIT;
  }
  
  private String getTypeOfFieldsToRemove(String aDepotType) {
    // An unknown deposit type also gives "embeded", the same as "requisit".
    return EMBEDED.equalsIgnoreCase(aDepotType) ?  REQUISIT : EMBEDED;
  }



}
