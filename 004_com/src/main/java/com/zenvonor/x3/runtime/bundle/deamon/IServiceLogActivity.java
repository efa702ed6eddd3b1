package com.zenvonor.x3.runtime.bundle.deamon;

/**
 * Activity log service.
 * 
 */
public interface IServiceLogActivity {

	/** 
	 * LogActivity Info.
	 * 
	 * @param aSource
	 *            calling object.
	 * @param aMethod
	 *            calling method name.
	 * @param aMessage
	 *            message.
	 */
	public void logInfo(Object aSource, String aMethod, String aMessage);
	
	/** 
	 * LogActivity Error.
	 * 
	 * @param aSource
	 *            calling object.
	 * @param aMethod
	 *            calling method name.
	 * @param aMessage
	 *            message.
	 */
	public void logError(Object aSource, String aMethod, String aMessage);
	
	/** 
	 * LogActivity Warning.
	 * 
	 * @param aSource
	 *            calling object.
	 * @param aMethod
	 *            calling method name.
	 * @param aMessage
	 *            message.
	 */
	public void logWarn(Object aSource, String aMethod, String aMessage);
	

}
