package com.ixvodex.trace;

/**
 * <P>
 * Cette classe définit les informations de base d'un élément de configuration.
 */
public class CTraceConfigElementSized extends CTraceConfigElement {
  // ******************************************************************** //
  // Attributs.                                                           //
  // ******************************************************************** //

  /** Taille de l'element. */
  private int pSize = 500;
  /** Unite associee a la taille (octet ou ko). */
  private String pUnite = null;

  // ******************************************************************** //
  // Constructeur.                                                        //
  // ******************************************************************** //

  /** Initialisation. */
  public CTraceConfigElementSized(String aId, String aComment) {
    super(aId, aComment);
  }

  // ******************************************************************** //
  // Operations.                                                          //
  // ******************************************************************** //

  /** Initialise la taille attribuee. */
  public void setSize(String aSize, String aUnite) {
    try {
      // On a parse failure both size and unit keep their previous values; the unit is only taken
      // together with a valid size.
      pSize = Integer.parseInt(aSize);
      pUnite = aUnite;
    } catch (Exception e) {
    }
  }

  /** Fournit la taille attribuee. */
  public int getSize() {
    // Only the exact unit "KO" multiplies by 1024, for example 500 gives 512000; any other or
    // absent unit returns the raw number, and large values overflow int.
    return "KO".equals(pUnite) ? pSize * 1024 : pSize;
  }

  // ******************************************************************** //
  // Description.                                                         //
  // ******************************************************************** //

  /** Fournit la description de l'objet. */
  public String toString() {
    StringBuilder wSB = new StringBuilder();

    wSB.append(super.toString());

    wSB.append("Size=[").
        append(pSize).append("],");
    wSB.append("Unite=[").
        append(pUnite).append("],");

    return wSB.toString();
  }
}
