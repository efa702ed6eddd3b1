package com.zenvonor.x3.runtime.bundle.mailclient;

import com.ixvodex.util.CResources;
import com.zenvonor.x3.shared.bundles.CServiceResourcesBase;
import com.zenvonor.x3.shared.bundles.services.IServiceResources;

/**
 * Service de ressources du bundle mail (com.zenvonor.x3.runtime.bundle.mail.CMail)<br>
 * <br>
 * Package du service atomique<br>
 * package com.zenvonor.x3.runtime.bundle.mailclient ; <br>
 */
public class CServiceResourcesImpl extends CServiceResourcesBase implements IServiceResources {
  
  CServiceResourcesImpl() {
  }
  
  /**
   * Detruire le service<br>
   * <br>
   * @exception Exception
   */
  @Override
  public void endService() throws Exception {
    logStepBegin("endService");
    
    // Drops the per-language bundles loaded in initService, so the service needs a new initService
    // before it is used again.
    clearResources();
    
    logStepEnd("endService");
  }
  
  /**
   * Initialiser le service<br>
   * <br>
   * @exception Exception
   */
  public void initService() throws Exception {
    logStepBegin("initService");
    
    loadResources();
    
    logStepEnd("initService");
  }
  
  /**
   * @see com.zenvonor.x3.shared.bundles.CServiceResourcesBase#newBundleRessources(String)
   */
  protected CResources newBundleRessources(String aLang) {
    // Called by the base class whenever a language is requested, creating the mail bundle for that
    // language.
    return new CMailResources(aLang);
  }
  
}
