/*
 * Resource service for this bundle: initService loads the resources and endService clears them,
 * each wrapped in begin and end step logs, and newBundleRessources returns a CCommX3Resources for
 * the given language.
 */
package com.zenvonor.x3.comm.x3;

import com.ixvodex.util.CResources;
import com.zenvonor.x3.shared.bundles.CServiceResourcesBase;
import com.zenvonor.x3.shared.bundles.services.IServiceResources;

public class CServiceResourcesImpl extends CServiceResourcesBase implements IServiceResources {

  CServiceResourcesImpl() {

  }

  public void endService() throws Exception {
    logStepBegin("endService");
    clearResources();
    logStepEnd("endService");
  }

  public void initService() throws Exception {
    logStepBegin("initService");
    loadResources();
    logStepEnd("initService");
  }

  protected CResources newBundleRessources(final String aLang) {
    return new CCommX3Resources(aLang);
  }
}
