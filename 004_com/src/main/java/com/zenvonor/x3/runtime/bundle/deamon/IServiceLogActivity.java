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
	 *            service interface.
	 * @param aFormat
	 *            message format.
	 * @param aParamsValues
	 *            values.
	 */
	public void logInfo(Object aSource, String aFormat, String aParamsValues);
	
	/** 
	 * LogActivity Error.
	 * 
	 * @param aSource
	 *            service interface.
	 * @param aFormat
	 *            message format.
	 * @param aParamsValues
	 *            values.
	 */
	public void logError(Object aSource, String aFormat, String aParamsValues);
	
	/** 
	 * LogActivity Warning.
	 * 
	 * @param aSource
	 *            service interface.
	 * @param aFormat
	 *            message format.
	 * @param aParamsValues
	 *            values.
	 */
	public void logWarn(Object aSource, String aFormat, String aParamsValues);
	

}
