/*
 * Console logging service contract, registered as Console Service and built on java.util.logging
 * levels: callers read or change the level, test a level, and log messages tagged with their
 * source object.
 */
package com.zenvonor.x3.shared.bundles.services;

import com.zenvonor.x3.shared.bundles.annotation.X3Service;

import java.util.logging.Level;

@X3Service(serviceName = "Console Service")
public interface IServiceConsole extends IServiceBase {
	
	public boolean isLoggable(Level aLevel) ;
	
    public void logFrom(Object pObj, String pMessage);
      
    public void setLevel(Level aLevel) ;
    
    public Level getLevel();

	public boolean isLogAll() ;

	public boolean isLogConfig() ;

	public boolean isLogFine() ;

	public boolean isLogFiner() ;

	public boolean isLogFinest() ;

	public boolean isLogInfo() ;

	public boolean isLogSevere() ;
}
