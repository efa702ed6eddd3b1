/*
 * Fills ModuleReferences at class load from the messages properties bundle, matching keys to field
 * names.
 */
package com.zenvonor.x3.xdt.dltk.internal.core;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of the X3 model elements.
 */
public class X3ModelMessages extends NLS {
	private static final String BUNDLE_NAME = "com.zenvonor.x3.xdt.dltk.internal.core.messages";

	public static String ModuleReferences;

	static {
		NLS.initializeMessages(BUNDLE_NAME, X3ModelMessages.class);
	}
}
