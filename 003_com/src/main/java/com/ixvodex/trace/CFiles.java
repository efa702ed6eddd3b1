/*
 * Keeps an ordered list of client-to-file pairs for one channel and answers lookups by client
 * name. Entries are only appended, and both lookups scan them in insertion order through
 * CFile.isForClient, which treats the stored client id as a prefix of the name asked for.
 */
package com.ixvodex.trace;

import java.util.Vector;

class CFiles extends Vector<CFile> {
  // ******************************************************************** //
  // Constantes.                                                          //
  // ******************************************************************** //

  private static final long serialVersionUID = 4120852144422662704L;

  // ******************************************************************** //
  // Constructeur.                                                        //
  // ******************************************************************** //

  /** Ajoute une entree de fichier pour le client specifie. */
  void add(String aClientId, String aFileId) {
    add(new CFile(aClientId, aFileId));
  }

  /** Fournit l'identification du fichier pour un client. */
  String getFileIdForClient(String aClientName) {
    // The first matching entry wins. With entries "APP" then "APP1", a lookup for "APP1X" returns
    // the file id of "APP". The method returns null when nothing matches.
    for (CFile wEntry : this) {
      if (wEntry.isForClient(aClientName)) {
        return wEntry.getFileId();
      }
    }
    return null;
  }

  /** Indique si un client est reference. */
  boolean hasFileIdForClient(String aClientName) {
    for (CFile wEntry : this) {
      if (wEntry.isForClient(aClientName)) {
        return true;
      }
    }
    return false;
  }

  /** Fournit la description de l'objet. */
  String toStringDescr() {
    StringBuilder wSB;

    wSB = new StringBuilder();

    // Each entry yields " File=[client=X,file=Y,]" with no separator between entries, and an empty
    // list gives an empty string.
    for (CFile wEntry : this) {
      wSB.append(" File=[");
      wSB.append("client=").append(wEntry.
          getClientId()).append(",");
      wSB.append("file=").append(wEntry.getFileId()).
          append(",");
      wSB.append("]");
    }

    return wSB.toString();
  }
}
