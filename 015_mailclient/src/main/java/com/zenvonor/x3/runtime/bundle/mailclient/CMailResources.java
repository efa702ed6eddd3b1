package com.zenvonor.x3.runtime.bundle.mailclient;

import com.ixvodex.util.CResources;

/**
 * Ressources liees au bundle com.zenvonor.x3.runtime.bundle.mail.CMail<br>
 * <br>
 * Package du service atomique<br>
 * package com.zenvonor.x3.runtime.bundle.mailclient ; <br>
 */
public class CMailResources extends CResources {
	
  /**
   * The resource bundle is named after the mail bundle class, not this package; the same id also
   * picks the class loader.
   */
  static final String RES_ID = "com.zenvonor.x3.runtime.bundle.mail.CMail";
  
  public CMailResources(String aLang) {
    
    super(RES_ID, aLang, CResources.getCallerClassLoader(RES_ID));
    
  }
  
}
