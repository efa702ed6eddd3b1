/*
 * Activity logging contract with info, error and warning entries, each tagged with a source object
 * and a module id.
 */
package com.zenvonor.x3.shared.bundles.services;

public interface IServiceLogActivity {
	
    public void logInfo(Object pObj, String pIdModule, String pMessage) ;
    
    public void logError(Object pObj, String pIdModule, String pMessage) ;
      
    public void logWarn(Object pObj, String pIdModule, String pMessage) ;
}
