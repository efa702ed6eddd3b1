package com.ixvodex.adminsrv.commons;

import org.w3c.dom.Element;

/**
 * Per-profile access to information and configuration reset.
 */
public interface IAdminManager {
  public void mgrGetInfo(String aProfileId, Element aElmt) throws Exception;

  public void mgrResetConfig(String aProfileId, CAdminResetVerbs aResetVerb) throws Exception;
}
