/*
 * Abstract cache base that reaches the service configuration's source directory through the
 * context. Subclasses implement getDump, which turns a resource context into a String.
 * XSD_EXTENSION is a static field shared with subclasses.
 */
package com.zenvonor.x3.resource.manager.cache;

import com.ixvodex.util.CXFileDir;
import com.zenvonor.x3.apptool.utils.CXObject;
import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.bundles.context.ICommContext;
import com.zenvonor.x3.shared.bundles.rsrc.context.IRsrcContext;

public abstract class CResourceManagerCache extends CXObject implements IResourceManagerCache {
  static protected String XSD_EXTENSION = ".xsd";
  /**
   * Access Context (Local or Web)
   * @exclude
   */
  @X3Context
  ICommContext getX3Context() {
    return null;
  }

  /**
   * Both helpers read the source directory from the context again on every call, so a changed
   * configuration is picked up.
   */
  String getSourceDirPath(){
    return getX3Context().getServiceConfig().getSourceDir().getAbsolutePath();
  }

  CXFileDir getSourceDir(){
    return getX3Context().getServiceConfig().getSourceDir();
  }

  public abstract String getDump(IRsrcContext aContext);
}
