package com.zenvonor.x3.bundle.resources.manager.request;

import com.zenvonor.x3.bundle.resources.manager.IX3Solution;

/* -----------------------------------------------------------------------------------
  Classe de requête liée à un nom de fichier de la solution se trouvant dans la racine.
----------------------------------------------------------------------------------- */
public class CResourceManagerRequestFileSolution extends CResourceManagerRequestFile {

  /* -----------------------------------------------------------------
    Constructeur de la classe.
    @param aSolution : solution et catalogue contenant les ressources associées à la commande.
    @param aFileName : nom du fichier (sous forme soluce)
    @param aExtension : nom de l'extension (sous forme soluce). Peut être null.
  ----------------------------------------------------------------- */
  public CResourceManagerRequestFileSolution(IX3Solution aSolution, String aFileName, String aExtension) {
    // Adds nothing to the parent; the class marks a file at the solution root rather than inside a
    // folder.
    super(aSolution, aFileName, aExtension);
  }
}
