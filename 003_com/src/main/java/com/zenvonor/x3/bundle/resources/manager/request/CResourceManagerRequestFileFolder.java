package com.zenvonor.x3.bundle.resources.manager.request;

import com.zenvonor.x3.bundle.resources.manager.IX3Folder;

/* --------------------------------------------------------------------------------------
  Classe de requête liée à un nom de fichier de la solution se trouvant dans un dossier.
-------------------------------------------------------------------------------------- */
public class CResourceManagerRequestFileFolder extends CResourceManagerRequestFile {

  private IX3Folder pFolder;

  /* -----------------------------------------------------------------
    Constructeur de la classe.
    @param aFolder : dossier de la solution.
    @param aFileName : nom du fichier (sous forme soluce)
    @param aExtension : nom de l'extension (sous forme soluce). Peut être null.
  ----------------------------------------------------------------- */
  public CResourceManagerRequestFileFolder(IX3Folder aFolder, String aFileName, String aExtension) {
    // The solution is taken from the folder, so aFolder must not be null; a null folder throws
    // here before any field is set.
    super(aFolder.getSolution(), aFileName, aExtension);
    // The folder is kept alongside the solution; changing one later with a setter does not update
    // the other.
    setFolder(aFolder);
  }

  /* -----------------------------
     Accesseur sur le dossier X3.
  ----------------------------- */
  IX3Folder getFolder() {
    return pFolder;
  }

  /* --------------------------
     Modificateur de dossier X3.
  -------------------------- */
  void setFolder(IX3Folder aFolder) {
    pFolder = aFolder;
  }
}
