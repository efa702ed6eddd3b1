package com.ixvodex.trace;

/**
 * <P>
 * Cette classe définit les informations concernant un canal. (ie: une famille de traces TRACx)
 */
public class CTraceConfigChanel extends CTraceConfigElement {
  // ******************************************************************** //
  // Attributs.                                                           //
  // ******************************************************************** //

  /** Fichiers concernes (fonction des clients concernes). */
  private CFiles pFiles = new CFiles();
  /** Memorisation de la trace associee. */
  private boolean pFlagMemoTrame = false;
  /** Indicateur de masquage du canal. */
  private boolean pHidden = false;
  /** Niveau associe au canal. */
  private int pLevel = 9;
  /** Indicateur d'affichage du delai entre chaque "info()". */
  private boolean pViewDeltaTime = false;
  /** Indicateur d'affichage du niveau. */
  private boolean pViewLevel = false;
  /** Indicateur d'affichage de l'objet. */
  private boolean pViewObj = false;

  // ******************************************************************** //
  // Constructeur.                                                        //
  // ******************************************************************** //

  /** Initialisation. */
  public CTraceConfigChanel(String aId, String aComment) {
    super(aId, aComment);
  }

  // ******************************************************************** //
  // Operations.                                                          //
  // ******************************************************************** //

  /**
   * <p>
   * Fournit l'identification du file de suivi.
   * </p>
   *
   * @param String
   *            de l'identification du client
   *
   * @return String - De l'identification du file de suivi
   */
  public String getFileId(String aClientName) {
    // Null when no entry's client prefix matches the given name.
    return pFiles.getFileIdForClient(aClientName);
  }

  /**
   * <p>
   * Fournit l'indicateur de masquage du canal.
   * </p>
   *
   * @return boolean - de l'indicateur
   */
  public boolean getHidden() {
    return pHidden;
  }

  /**
   * <p>
   * Fournit le niveau associe au canal.
   * </p>
   *
   * @return int - du niveau
   */
  public int getLevel() {
    return pLevel;
  }

  /**
   * <p>
   * Indique si la trace associee est memorisee.
   * </p>
   *
   * @return boolean - Flag de memorisation
   */
  public boolean getMemoTrame() {
    return pFlagMemoTrame;
  }

  /**
   * <p>
   * Fournit l'indicateur d'affichage du delai entre chaque "info()".
   * </p>
   *
   * @return boolean - de l'indicateur d'affichage
   */
  public boolean getViewDeltaTime() {
    return pViewDeltaTime;
  }

  /**
   * <p>
   * Fournit l'indicateur d'affichage du niveau.
   * </p>
   *
   * @return boolean - de l'indicateur d'affichage
   */
  public boolean getViewLevel() {
    return pViewLevel;
  }

  /**
   * <p>
   * Fournit l'indicateur d'affichage de l'objet.
   * </p>
   *
   * @return boolean - de l'indicateur d'affichage
   */
  public boolean getViewObj() {
    return pViewObj;
  }

  /**
   * <p>
   * Indique si le canal est defini pour un client.
   * </p>
   *
   * @param String
   *            d'identification du client
   *
   * @return boolean - Indicateur "TRUE" si le canal est defini
   */
  public boolean hasFileId(String aClientName) {
    return pFiles.hasFileIdForClient(aClientName);
  }

  /**
   * <p>
   * Ajoute le file de suivi d'un client.
   * </p>
   *
   * @param String
   *            d'identification du client
   * @param String
   *            d'identification du file de suivi
   */
  public void setFileId(String aClientName, String aFileId) {
    // aClientName is the last client seen by the parser, which may be null if no client tag
    // preceded it.
    pFiles.add(aClientName, aFileId);
  }

  /**
   * <p>
   * Initialise l'indicateur de masquage du canal.
   * </p>
   *
   * @param String(yes,no)
   *            - de l'indicateur Hidden
   */
  public void setHidden(String aHidden) {
    // Only an exact, case-sensitive "yes" enables it; a null argument throws.
    pHidden = (aHidden.equals("yes"));
  }

  /**
   * <p>
   * Initialise le niveau associe au canal.
   * </p>
   *
   * @param String
   *            du nouveau niveau
   */
  public void setLevel(String aLevel) {
    // An unparseable level is ignored and the previous value, 9 by default, stays.
    try {
      pLevel = Integer.parseInt(aLevel);
    } catch (Exception e) {
    }
  }

  /**
   * <p>
   * Initialise la memorisation des traces du canal.
   * </p>
   *
   * @param String(yes,no)
   *            - Flag de memorisation des traces
   */
  public void setMemoTrame(String aFlagMemoTrame) {
    // Case-sensitive "yes" only; null throws.
    pFlagMemoTrame = (aFlagMemoTrame.equals("yes"));
  }

  /**
   * <p>
   * Initialise l'indicateur d'affiche du delai entre chaque "info()".
   * </p>
   *
   * @param String
   *            (yes,no) - de l'indicateur
   */
  public void setViewDeltaTime(String aViewDeltaTime) {
    pViewDeltaTime = (aViewDeltaTime.equals("yes"));
  }

  /**
   * <p>
   * Positionne l'indicateur d'affiche du niveau.
   * </p>
   *
   * @param String(yes,no)
   *            - de l'indicateur
   */
  public void setViewLevel(String aViewLevel) {
    pViewLevel = (aViewLevel.equals("yes"));
  }

  /**
   * <p>
   * Positionne l'indicateur d'affiche de l'objet.
   * </p>
   *
   * @param String(yes,no)
   *            - de l'indicateur
   */
  public void setViewObj(String aViewObj) {
    pViewObj = (aViewObj.equals("yes"));
  }

  // ******************************************************************** //
  // Affichage.                                                           //
  // ******************************************************************** //

  /** Fournit la description de l'objet. */
  public String toString() {
    StringBuilder wSB = new StringBuilder();

    wSB.append(super.toString());
    wSB.append("Hidden=[").
        append(pHidden).append("],");

    wSB.append(pFiles.toStringDescr());

    wSB.append("Level=[").
        append(pLevel).append("],");
    wSB.append("ViewObj=[").
        append(pViewObj).append("],");
    wSB.append("ViewLevel=[").
        append(pViewLevel).append("],");
    wSB.append("ViewDeltaTime=[").
        append(pViewDeltaTime).append("],");

    return wSB.toString();
  }
}
