package com.ixvodex.trace;

/**
 * <P>
 * Cette classe définit les informations de base d'un élément de configuration.
 */
public class CTraceConfigElement {
  // ******************************************************************** //
  // Attributs.                                                           //
  // ******************************************************************** //

  /** Identification de l'element. */
  private String pId;
  /** Indicateur de sauvegarde de l'element. */
  private boolean pSaved;
  /** Commentaire associe a l'element. */
  private String pComment;

  // ******************************************************************** //
  // Constructeur.                                                        //
  // ******************************************************************** //

  public CTraceConfigElement(String aId) {
    this(aId, null);
  }

  /** Initialisation. */
  public CTraceConfigElement(String aId, String aComment) {
    pId = aId;
    // Always false until setSaved reads an exact "yes".
    pSaved = false;
    pComment = aComment;
  }

  // ******************************************************************** //
  // Operations.                                                          //
  // ******************************************************************** //

  /**
   * <p>
   * Fournit l'identification du service/file.
   * </p>
   *
   * @return String - De l'identification du service
   */
  public String getId() {
    return pId;
  }

  /**
   * <p>
   * Initialise la sauvagarde des traces associees a la configuration.
   * </p>
   *
   * @param String
   *            (yes,no) - Indicateur de sauvegarde
   */
  public void setSaved(String aSaved) {
    // Case-sensitive "yes" only; a null argument throws NullPointerException.
    pSaved = (aSaved.equals("yes"));
  }

  /**
   * <p>
   * Indique si l'element doit etre sauvegarde.
   * </p>
   *
   * @return boolean - Etat de sauvegarde
   */
  public boolean getSaved() {
    return pSaved;
  }

  /**
   * <p>
   * Fournit le commentaire associe a la configuration.
   * </p>
   *
   * @return String - du commentaire
   */
  public String getComment() {
    return pComment;
  }

  // ******************************************************************** //
  // Description.                                                         //
  // ******************************************************************** //

  /** Fournit la description de l'objet. */
  public String toString() {
    StringBuilder wSB = new StringBuilder();

    wSB.append("Id=[").
        append(pId).append("],");
    wSB.append("Saved=[").
        append(pSaved).append("],");
    wSB.append("Comment=[").
        append(pComment).append("],");

    return wSB.toString();
  }
}
