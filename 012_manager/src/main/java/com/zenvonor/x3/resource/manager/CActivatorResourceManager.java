/*
 * Bundle activator for the resource manager. Starting the bundle creates a
 * CResourceManagerServiceImpl and keeps it in a field, and stopping it does nothing.
 */
package com.zenvonor.x3.resource.manager;

import com.zenvonor.x3.shared.bundles.CActivatorBase;
import com.zenvonor.x3.shared.bundles.context.ICommContext;

import org.osgi.framework.BundleContext;

public class CActivatorResourceManager extends CActivatorBase {

  CResourceManagerServiceImpl pResourceManagerService;

  /* (non-Javadoc)
   * @see com.zenvonor.x3.shared.bundles.CActivatorBase#getX3Context()
   */
  @Override
  public ICommContext getX3Context() {
    return null;
  }

  /**
   * Building the service also makes it the static CResourceManagerServiceImpl.sRsrc and binds it
   * to the local cache singleton.
   */
  public void doStart(BundleContext context) throws Exception {
    pResourceManagerService = new CResourceManagerServiceImpl();
  }

  public void doStop(BundleContext context) throws Exception {}
}
