package com.ixvodex.adminsrv.commons;

import org.w3c.dom.Element;

/**
 * Per-environment access to information and configuration reset.
 */
public interface IAdminManager {
  public void mgrGetInfo(String aEnv, Element aRule) throws Exception;

  public void mgrResetConfig(String aEnv, CAdminResetVerbs aResetVerb) throws Exception;
}
