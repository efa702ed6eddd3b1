/*
 * Names the parts of the configuration that a reset can target, each with a label such as "*" for
 * all. A label is mapped back to its constant by comparing it with each constant's label without
 * regard to case.
 */
package com.ixvodex.adminsrv.commons;

public enum EAdminResetVerbId {
  // = structural constants
  ALL("*"),
  CONTAINER("container"),
  /**
   * The label is "httpconf", not derived from the constant's name, so parsing "httpdconf" finds no
   * match.
   */
  HTTPDCONF("httpconf"),
  TOMCATCONF("tomcatconf"),
  MODELS("models"),
  PARAMS("params"),
  SERVICES("services"),
  X3WORLD("x3world"),
  POOLS("pools"),
  INSTALL("install");

  private static final String LIB_UNKNOWN = "The reset verb id [%s] is unknown.";

  private String pLib;

  public static EAdminResetVerbId newResetVerbId(String aLibId) throws Exception {
    EAdminResetVerbId[] wResetVerbIds = values();
    if (wResetVerbIds != null) {
      int wMax = wResetVerbIds.length;
      for (int wI = 0; wI < wMax; wI++) {
        EAdminResetVerbId wResetId = wResetVerbIds[wI];
        // isMe is called on the constant with the input as argument, so a null label matches
        // nothing instead of throwing.
        if (wResetId.isMe(aLibId))
          return wResetId;
      }
    }
    // An unknown label, including null, is reported with its message, as in the other enums.
    CAdminError.errPostMsg(String.format(LIB_UNKNOWN, aLibId));
    return null;
  }

  EAdminResetVerbId(String aLib) {
    pLib = aLib;
  }

  public boolean equals(EAdminResetVerbId b) {
    return b == this;
  }

  public String getLib() {
    return pLib;
  }

  private boolean isMe(String aLibHow) {
    return pLib.equalsIgnoreCase(aLibHow);
  }

  // =========== RESET VERB ID ===========
  public boolean isResetAll() {
    return this == ALL;
  }

  public boolean isResetContainer() {
    return this == CONTAINER;
  }

  public boolean isResetModels() {
    return this == MODELS;
  }

  public boolean isResetParams() {
    return this == PARAMS;
  }

  public boolean isResetServices() {
    return this == SERVICES;
  }

  public boolean isResetX3World() {
    return this == X3WORLD;
  }

}
