/*
 * Holds the localized strings for the X3 open-type action, loaded once from a message bundle.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.actions;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.zenvonor.x3.xdt.dltk.internal.ui.actions.messages";
	public static String X3OpenTypeAction_anExceptionOccurredWhileOpeningTheClassModule;
	public static String X3OpenTypeAction_openClassModule;
	public static String X3OpenTypeAction_selectAClassModuleToOpen;
	static {
		// Binds each public static field to the bundle key with its exact name.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
