package com.zenvonor.x3.shared.sdata.interfaces;

public interface ISDataCallSpgmContextX3 extends ISDataCallSpgmContext {

	/**
	 * Get the Default Lang
	 * 
	 * @return the language
	 */
	String defaultLang();

	/**
	 * @return the password
	 */
	String defaultPass();

	/**
	 * @return the user
	 */
	String defaultUser();
}
