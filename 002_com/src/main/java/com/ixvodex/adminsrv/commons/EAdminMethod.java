/*
 * Lists the four admin methods, each with a weight equal to its position (1 to 4) and a lower-case
 * name. It converts an external rank or name into a constant, and reports failed lookups through
 * CAdminError with a formatted message.
 */
package com.ixvodex.adminsrv.commons;

public enum EAdminMethod implements Comparable<EAdminMethod> {
  INSTALL(1, "install"),
  START(2, "start"),
  STOP(3, "stop"),
  UNINSTALL(4, "uninstall");

  private static final String LIB_METHOD = "method=[%s,%s]";
  private static final String LIB_UNKNOWN = "The method [%s] is unknown.";
  private static final String LIB_NOMETHOD_N = "The method rank [%s] does'nt exist. Only [%s] methods in the enum.";
  private String pMethodName;
  private int pWeigth;

  // =========== METHOD ===========
  public boolean isInstall() {
    return this == INSTALL;
  }

  public boolean isStop() {
    return this == STOP;
  }

  public boolean isStart() {
    return this == START;
  }

  public boolean isUninstall() {
    return this == UNINSTALL;
  }

  public static EAdminMethod getEnum(Integer aRank) throws Exception {
    EAdminMethod[] wTab = EAdminMethod.values();
    // Ranks are 1-based, so rank 2 maps to wTab[1], which is START. A null rank, 0 or 5 is
    // reported as not existing.
    if (wTab == null || aRank == null || aRank.intValue() < 1 || aRank.intValue() > wTab.length) {
      CAdminError.errPostMsg(String.format(LIB_NOMETHOD_N, String.valueOf(aRank), String.valueOf(wTab.length)));
    }
    return wTab[aRank - 1];
  }

  public static EAdminMethod getAdminMethod(String aMethodName) throws Exception {
    if (aMethodName != null && aMethodName.length() > 0) {
      EAdminMethod[] wMethodTable = EAdminMethod.values();
      if (wMethodTable != null) {
        int wMax = wMethodTable.length;

        for (int wI = 0; wI < wMax; wI++) {
          EAdminMethod wAdminMethod = wMethodTable[wI];
          // The match ignores case, so "Install" and "INSTALL" both give INSTALL.
          if (wAdminMethod.getMethodName().equalsIgnoreCase(aMethodName)) {
            return wAdminMethod;
          }
        }
      }
    }
    CAdminError.errPostMsg(String.format(LIB_UNKNOWN, aMethodName));

    // / because compiler
    return null;
  }

  EAdminMethod(int aWeigth, String aMethodName) {
    pMethodName = aMethodName;
    pWeigth = aWeigth;
  }

  public String getMethodName() {
    return pMethodName;
  }

  public int getWeigth() {
    return pWeigth;
  }

  /**
   * This overload takes an EAdminMethod and does not override equals(Object). It compares
   * identity.
   */
  public boolean equals(EAdminMethod b) {
    return b == this;
  }

  /**
   * The order runs opposite to weight. INSTALL.compareMethod(STOP) sees weight 3 above 1 and
   * returns 1, while STOP.compareMethod(INSTALL) returns -1.
   */
  public int compareMethod(EAdminMethod b) {
    if (b == this)
      return 0;

    int wWeigthB = b.getWeigth();
    if (wWeigthB < this.getWeigth()) {
      return -1;
    } else if (wWeigthB > this.getWeigth()) {
      return 1;
    } else {
      return 0;
    }
  }

  public String toString() {
    return String.format(LIB_METHOD, getMethodName(), String.valueOf(getWeigth()));
  }
}
