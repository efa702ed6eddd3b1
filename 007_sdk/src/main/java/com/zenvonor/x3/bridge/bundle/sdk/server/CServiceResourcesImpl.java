/*
 * Resources service for the SDK server: initService loads resources and endService clears them,
 * each logged as a step, while newBundleRessources creates a CSdkServerResources per language.
 */
package com.zenvonor.x3.bridge.bundle.sdk.server;

import com.ixvodex.util.CResources;
import com.zenvonor.x3.shared.bundles.CServiceResourcesBase;
import com.zenvonor.x3.shared.bundles.services.IServiceResources;

/**
 * Service for resources access in the sdk
 *
 */
public class CServiceResourcesImpl extends CServiceResourcesBase implements IServiceResources {

   /**
    * Package-private, so only code in this package, such as the activator, creates it.
    */
   CServiceResourcesImpl(){
      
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

   protected CResources newBundleRessources(String aLang) {
      return new CSdkServerResources(aLang);
   }

}
