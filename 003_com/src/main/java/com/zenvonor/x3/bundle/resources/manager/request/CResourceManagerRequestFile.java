package com.zenvonor.x3.bundle.resources.manager.request;

import com.zenvonor.x3.bundle.resources.manager.IX3Solution;

/* -------------------------------------------------------------------------------
  Classe de requête liée à un nom de fichier de la solution.
  
  La portée du fichier n'est pas précisée, celle-ci sera attachée aux données
  complémentaires (i.e. s'il s'agit du nom d'un fichier de la solution ou d'un
  fichier se situant dans un dossier de la solution).
------------------------------------------------------------------------------- */
public abstract class CResourceManagerRequestFile extends CResourceManagerRequestX3PUB {

  /**
   * Either field may be null; the extension in particular is documented as optional.
   */
  private String pExtension;
  private String pFileName;

  /* ----------------------------------------------------------------------------------
    Constructeur de la classe.
    @param aSolution : solution et catalogue contenant les ressources associées à la commande.
    @param aFileName : nom du fichier (sous forme soluce)
    @param aExtension : nom de l'extension (sous forme soluce). Peut être null.
  ---------------------------------------------------------------------------------- */
  public CResourceManagerRequestFile(IX3Solution aSolution, String aFileName, String aExtension) {
    // The solution is stored before the name and extension, so the parent part is set first.
    super(aSolution);
    pFileName = aFileName;
    // Goes through the public setter, so a subclass overriding setExtension sees the value during
    // construction.
    setExtension(aExtension);
  }

  /* ------------------------------------
     Accesseur sur l'extension du fichier.
  ------------------------------------ */
  public String getExtension() {
    return pExtension;
  }

  /* ----------------------------------
     Accesseur sur le nom du fichier.
  ---------------------------------- */
  public String getFileName() {
    return pFileName;
  }

  /* ----------------------------
    Accesseurs sur les attributs.
  ---------------------------- */
  public void setExtension(String pExtension) {
    this.pExtension = pExtension;
  }

  public void setFileName(String pFileName) {
    this.pFileName = pFileName;
  }

}
