package com.ixvodex.gui.splash;

import com.ixvodex.util.CResources;

/**
 * Resource reader for package com.ixvodex.gui.splash. This Classe allows application to localise
 * the labels of the splash window.
 * 
 * @see CResources
 */
class CResourcesSplash extends CResources {
	// ///////////////////////////////////////////////////////////////////////////
	// CONSTANTS
	// ///////////////////////////////////////////////////////////////////////////

	final static String KEY_LABEL_SPLASH_AUTHOR = "splash.author";
	/**
	 * Label keys read by CSplashWindow.paint, one per info line.
	 */
	final static String KEY_LABEL_SPLASH_EMAIL = "splash.email";
	final static String KEY_LABEL_SPLASH_URL = "splash.url";
	final static String KEY_LABEL_SPLASH_VERSION = "splash.version";
	// Resources ID without language code.
	static final String RES_ID = "com.ixvodex.gui.splash.CSplash";

	// ///////////////////////////////////////////////////////////////////////////
	// CONSTRUCTOR
	// ///////////////////////////////////////////////////////////////////////////

	/**
	 * Constructor with user specified default display language.
	 * 
	 * @param aLang
	 *            User language
	 */
	CResourcesSplash(String aLang) {
		// The language code selects the localized variant of the bundle RES_ID.
		super(RES_ID, aLang);
	}
}
