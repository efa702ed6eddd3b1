/*
 * Parses a comma-separated string of reset flags into enum constants and offers membership tests
 * on the resulting list. Each label is matched against the constants' labels without regard to
 * case, and an unknown label is reported through CAdminError.
 */
package com.ixvodex.adminsrv.commons;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public enum EAdminResetVerbFlag {
  // = structural constants
  UNSPECIFIED(""),
  CLEAR_INSTALL_PARAMS("clear_install_params"),
  REVERT_TO_ORIGINAL("revert_to_original");

  private static final String COMMA = ",";
  private static final String LIB_UNKNOWN = "The reset verb id [%s] is unknown.";

  private String pLib;

  public static List<EAdminResetVerbFlag> newListOfResetFlag(String aLibFlag) throws Exception {
    List<EAdminResetVerbFlag> wListOfResetFlag = new ArrayList<EAdminResetVerbFlag>();
    // Null or empty input yields an empty list, not an error.
    if (aLibFlag != null && aLibFlag.length() > 0) {
      if (!aLibFlag.contains(COMMA)) {
        // Without a comma, the whole string is treated as a single label.
        wListOfResetFlag.add(newResetFlagTo(aLibFlag));
      } else {
        // StringTokenizer skips empty tokens, so "clear_install_params,,revert_to_original" gives
        // two flags. Spaces are kept, so " revert_to_original" matches no label.
        StringTokenizer wST = new StringTokenizer(aLibFlag, COMMA);
        while (wST.hasMoreTokens()) {
          wListOfResetFlag.add(newResetFlagTo(wST.nextToken()));
        }
      }
    }

    return wListOfResetFlag;
  }

  private static EAdminResetVerbFlag newResetFlagTo(String aLibFlag) throws Exception {
    EAdminResetVerbFlag[] wFlags = values();
    if (wFlags != null) {
      int wMax = wFlags.length;
      for (int wI = 0; wI < wMax; wI++) {
        EAdminResetVerbFlag wFlag = wFlags[wI];
        if (wFlag.isMe(aLibFlag))
          return wFlag;
      }
    }
    CAdminError.errPostMsg(String.format(LIB_UNKNOWN, aLibFlag));
    return null;
  }

  EAdminResetVerbFlag(String aLib) {
    pLib = aLib;
  }

  private boolean isMe(String aLibFlag) {
    return pLib.equalsIgnoreCase(aLibFlag);
  }

  public String getLib() {
    return pLib;
  }

  public static boolean isFlagToInList(List<EAdminResetVerbFlag> aListOfResetFlag, EAdminResetVerbFlag aFlag) {
    // List.contains uses equals(Object), which for enum constants means identity.
    return aListOfResetFlag.contains(aFlag);
  }

  public static boolean isClearInstallParamsInList(List<EAdminResetVerbFlag> aListOfResetFlag) {
    return isFlagToInList(aListOfResetFlag, CLEAR_INSTALL_PARAMS);
  }

  public static boolean isRevertToOriginalInList(List<EAdminResetVerbFlag> aListOfResetFlag) {
    return isFlagToInList(aListOfResetFlag, REVERT_TO_ORIGINAL);
  }

  public boolean isClearInstallParams() {
    return this == CLEAR_INSTALL_PARAMS;
  }

  public boolean isRevertToOriginal() {
    return this == REVERT_TO_ORIGINAL;
  }

  public boolean equals(EAdminResetVerbFlag b) {
    return b == this;
  }
}
