package com.ixvodex.gui.dialog;

import com.ixvodex.util.CResources;

import java.util.Locale;

/**
 * Resource reader for package com.ixvodex.gui.dialog. This Classe allows application to localise
 * title and labels of the dialogs.
 * 
 * @see CResources
 */
public class CResourcesDialog extends CResources {
	// ///////////////////////////////////////////////////////////////////////////
	// CONSTANTS
	// ///////////////////////////////////////////////////////////////////////////

	// Resources ID without language code.
	static final String RES_ID = "com.ixvodex.gui.dialog.CDialog";

	/**
	 * Keys into the bundle named by RES_ID. CDialogText also shows these key strings as text when
	 * no localized value is available.
	 */
	static final String KEY_TITLE_DLOG_TEXT = "dialog.text";
	static final String KEY_TITLE_DLOG_ABOUT = "dialog.about";
	static final String KEY_TITLE_DLOG_AUTHOR = "dialog.author";
	static final String KEY_LABEL_ABOUT_COPYRIGHT = "about.copyright";
	static final String KEY_LABEL_ABOUT_VERSION = "about.version";
	static final String KEY_LABEL_ABOUT_BUILDDATE = "about.builddate";
	static final String KEY_LABEL_ABOUT_BUILDNUM = "about.buildnum";
	static final String KEY_LABEL_BTN_CLOSE = "btn.close";

	// ///////////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS
	// ///////////////////////////////////////////////////////////////////////////

	/**
	 * Constructor with user specified default display language.
	 * 
	 * @param aLang
	 *            User language
	 */
	CResourcesDialog(String aLang) {
		// The three constructors differ only in how the language is chosen; all read the same
		// bundle RES_ID.
		super(RES_ID, aLang);
	}

	/**
	 * Constructor with user specified default display locale.
	 * 
	 * @param aLocale
	 *            User locale
	 */
	CResourcesDialog(Locale aLocale) {
		super(RES_ID, aLocale);
	}

	/**
	 * Constructor with default display language.
	 */
	CResourcesDialog() {
		// Uses whatever default language CResources picks.
		super(RES_ID);
	}
}
