package com.zenvonor.x3.shared.sdata.interfaces;

/**
 * basically, see the most basic connection possible that can be used to call a SPGM or other using another user
 */
public interface IConnection extends IDisposable {

	/**
	 * Credentials and target of the call; getFolder and getSolution name the dataset and
	 * application used.
	 */
	String getUser();

	String getPassword();

	String getLang();

	String getFolder();

	String getSolution();

}
