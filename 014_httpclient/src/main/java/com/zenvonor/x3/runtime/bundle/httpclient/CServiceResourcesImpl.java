package com.zenvonor.x3.runtime.bundle.httpclient;

import com.ixvodex.util.CResources;
import com.zenvonor.x3.shared.bundles.CServiceResourcesBase;
import com.zenvonor.x3.shared.bundles.services.IServiceResources;

/**
 * Class {@link CServiceResourcesImpl} for httpclient service defined. Contains the service implementation.<br>
 * 
 */
public class CServiceResourcesImpl extends CServiceResourcesBase implements IServiceResources
{
   /**
    * Lifecycle class constructor - No arguments.
    */
   CServiceResourcesImpl()
   {
      super();
   }

   /**
   * @see com.zenvonor.x3.shared.bundles.CServiceResourcesBase#endService()
   */
   @Override
   public void endService() throws Exception
   {
      logStepBegin("endService");
      // Resources loaded in initService are cleared here, so a later initService loads them again.
      clearResources();
      logStepEnd("endService");
   }

   /**
    * @see com.zenvonor.x3.shared.bundles.CServiceResourcesBase#initService()
    */
   public void initService() throws Exception
   {
      logStepBegin("initService");
      loadResources();
      logStepEnd("initService");
   }

   // ****************************
   // Specific description methods.
   // ****************************
   
   /**
    * Load service resource for the given language
    * 
    * @param aLang : language
    * @return new : {@link CResources}
    */
   protected CResources newBundleRessources(String aLang)
   {
      // Each call builds a new resource object for the given language code.
      return new CHttpClientResources(aLang);
   }
}
