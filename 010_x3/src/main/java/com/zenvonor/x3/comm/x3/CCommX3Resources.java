package com.zenvonor.x3.comm.x3;

import com.ixvodex.util.CResources;

/**
 * Resources of the CommX3 bundle for a given language.
 */
public class CCommX3Resources extends CResources
{
  /**
   * The same identifier is used as the resource name and to look up the caller class loader.
   */
  static final String RES_ID = "com.zenvonor.x3.comm.x3.CCommX3";

  public CCommX3Resources(String aLang)
  {
    super(RES_ID, aLang, getCallerClassLoader(RES_ID));
  }

}
