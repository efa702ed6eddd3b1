package com.ixvodex.trace;

/**
 * Maps a client name prefix to a file identifier.
 */
class CFile {
  // ******************************************************************** //
  // Attributes.                                                          //
  // ******************************************************************** //

  /** Service concerne. */
  String pClientId;
  /** Identification du fichier. */
  String pFileId;

  // ******************************************************************** //
  // Constructeur.                                                        //
  // ******************************************************************** //

  /** Initialise l'objet. */
  CFile(String aClientId, String aFileId) {
    pClientId = aClientId;
    pFileId = aFileId;
  }

  // ******************************************************************** //
  // Operation.                                                           //
  // ******************************************************************** //

  /** Fournit le service concerne. */
  String getClientId() {
    return pClientId;
  }

  /** Fournit l'identification du fichier. */
  String getFileId() {
    return pFileId;
  }

  /** Indique si le fichier correspond au client specifie. */
  boolean isForClient(String aClientId) {
    // Matches by prefix: an entry with client "AB" also matches "ABC", and a null argument throws.
    return aClientId.startsWith(pClientId);
  }
}
