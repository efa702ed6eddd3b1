package com.ixvodex.trace;

/**
 * <P>
 * Cette classe définit les informations concernant un file. (ie: une famille de traces TRACx)
 */
public class CTraceConfigFile extends CTraceConfigElementSized {
  // ******************************************************************** //
  // Constants & Variables.                                               //
  // ******************************************************************** //
  /** Valeur normalisee de fichier multiple. */
  private static final String MULTIPLE_YES = "accepted";
  /** Indicateur de multiplication de fichiers (fonction de l'attr. "multiple").*/
  private boolean pMultiple = false;

  /** Valeur normalisee de fichier mis en boucle. */
  private static final String ROLLED_YES = "yes";
  /** Indicateur de rotation de fichiers (fonction de l'attr. "rolled"). */
  private boolean pRolled = false;

  // ******************************************************************** //
  // Constructeur.                                                        //
  // ******************************************************************** //
  /**  Initialisation. */
  public CTraceConfigFile(String aId, String aComment) {
    super(aId, aComment);
  }
  // ******************************************************************** //
  // Operations.                                                          //
  // ******************************************************************** //
  /**
   * <p>
   * Initialisation de l'autorisation d'enregistrer plusieurs files.
   * </p>
   *
   * @param String(accepted,others)
   *            - Flag d'enregistrement multiple
   */
  public void setMultiple(String aValue) {
    // Unlike the channel flags, this comparison ignores case; a null argument throws.
    pMultiple = aValue.equalsIgnoreCase(MULTIPLE_YES);
  }

  /**
   * <p>
   * Indique si l'enregistrement de plusieurs files de traces est autorise.
   * </p>
   *
   * @return boolean - Flag d'enregistrement multiple
   */
  public boolean acceptMultiple() {
    return pMultiple;
  }

  /**
   * <p>
   * Initialise le mode d'enregistrement en boucle des traces.
   * </p>
   *
   * @param String(yes,others)
   *            - Flag de rotation
   */
  public void setRolled(String aValue) {
    // Case-insensitive, so "YES" also counts; null throws.
    pRolled = aValue.equalsIgnoreCase(ROLLED_YES);
  }

  /**
   * <p>
   * Indique si les traces sont enregistrees en boucle.
   * </p>
   *
   * @return boolean - Indicateur de gestion en boucle
   */
  public boolean isRolled() {
    return pRolled;
  }
}
