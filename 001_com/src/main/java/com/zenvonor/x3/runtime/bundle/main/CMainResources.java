package com.zenvonor.x3.runtime.bundle.main;

import com.ixvodex.util.CResources;

/**
 * Resources of the main runtime bundle (console command help, messages).
 */
public class CMainResources extends CResources {

	/**
	 * Base name of the properties files that the bundle class loader looks up.
	 */
	static final String RES_ID = "com.zenvonor.x3.runtime.bundle.main.CMain";

	/**
	 * @param aLang language code (ENG, FRA, etc.)
	 */
	public CMainResources(String aLang) {
		// Looked up with the class loader of this bundle, which holds the properties files.
		super(RES_ID, aLang, CMainResources.class.getClassLoader());
	}
}
