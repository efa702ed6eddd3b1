/*
 * Variant of the resource manager service that adds getX3Pool, a handle on the fixed
 * adxpoolconfig_sdata.xml file under the install tool path. Its own static sRsrc hides the
 * parent's. The implicit super() call still sets the parent's sRsrc to this instance.
 */
package com.zenvonor.x3.resource.manager;

import com.ixvodex.util.CXFileText;

import java.io.File;

public class CResourceManagerServiceLocal extends CResourceManagerServiceImpl {

  public static CResourceManagerServiceLocal sRsrc;
  static final String TAG_ENTRIES = "entries";

  /**
   * Constructor
   */
  protected CResourceManagerServiceLocal() {
  }

  /**
   * Each call returns a new handle on
   * <installToolPath>/tools/ADXADMIN/CONFIG/adxpoolconfig_sdata.xml.
   */
  public CXFileText getX3Pool(){
    return new CXFileText(
            getX3Context().getServiceConfig().getInstallToolPath()
            + File.separatorChar
            + "tools"
            + File.separatorChar
            + "ADXADMIN"
            + File.separatorChar
            + "CONFIG"
            + File.separatorChar
            + "adxpoolconfig_sdata.xml"
    );
  }
}
