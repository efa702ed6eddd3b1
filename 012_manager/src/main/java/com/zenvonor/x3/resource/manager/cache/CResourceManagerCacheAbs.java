/*
 * Abstract base for the local, memory and remote caches. It exposes the context's source directory
 * as an absolute path or a directory handle. Each subclass answers getDump from its own store: a
 * file on disk, a map in memory, or an HTTP fetch.
 */
package com.zenvonor.x3.resource.manager.cache;

import com.ixvodex.util.CXFileDir;
import com.zenvonor.x3.apptool.utils.CXObject;
import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.bundles.context.ICommContext;
import com.zenvonor.x3.shared.bundles.rsrc.context.IRsrcContext;
import com.zenvonor.x3.shared.bundles.rsrc.context.IRsrcEntity;

public abstract class CResourceManagerCacheAbs extends CXObject
    implements com.zenvonor.x3.shared.bundles.rsrc.context.IResourceManagerCache {
  static protected String XSD_EXTENSION = ".xsd";
  /**
   * Access Context (Local or Web)
   * @exclude
   */
  @X3Context
  ICommContext getX3Context() {
    return null;
  }

  public String getSourceDirPath(){
    return getX3Context().getServiceConfig().getSourceDir().getAbsolutePath();
  }

  public CXFileDir getSourceDir(){
    return getX3Context().getServiceConfig().getSourceDir();
  }

  /**
   * The shown implementations return null when the resource cannot be read or is not held.
   */
  public abstract IRsrcEntity getDump(IRsrcContext aContext);

}
