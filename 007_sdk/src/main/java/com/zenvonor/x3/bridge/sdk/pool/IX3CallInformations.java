package com.zenvonor.x3.bridge.sdk.pool;

/**
 * What an SDK client gives to run a request on an X3 pool: who calls, in which language, through
 * which pool alias, and the sub-program to run.
 */
public interface IX3CallInformations {

	public String getCodeUser();

	public String getLang();

	public String getPass();

	/**
	 * CRemoteServicePoolTest expects this alias to reach the runtime's call unchanged.
	 */
	public String getPoolAlias();

	public String getId();

	public String getSpgmId();
}
