package com.ixvodex.x3.comm.client.ixvodex.pool;

/**
 * Who calls which sub-program through which pool entries.
 */
public interface ICallRemoteInfos {

	String getCodeUser();

	/** @return the request id */
	String getId();

	String getLang();

	String getPass();

	/** @return the alias of the pool entries that run the call */
	String getPoolAlias();

	/**
	 * Distinct from getPoolAlias, which names the entries.
	 */
	String getPoolId();

	/** @return the sub-program id (see CIxvodexSpgmArgs) */
	String getSpgmId();
}
