package com.zenvonor.x3.shared.sdata.interfaces;

/**
 * interface in order to call a simple spgm
 */
public interface ISDataCallSpgmContext {

	/**
	 * PoolAlias
	 * 
	 * @return PoolAlias
	 */
	String getPoolAlias();

	/**
	 * @return ApplicationName
	 */
	String getApplicationName();
}
