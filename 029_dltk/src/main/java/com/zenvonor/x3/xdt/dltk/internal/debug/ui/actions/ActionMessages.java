/*
 * Holds localized text for the spawnpoint toggle action; when the class loads, the static block
 * fills the three public string fields from the named properties bundle.
 */
package com.zenvonor.x3.xdt.dltk.internal.debug.ui.actions;

import org.eclipse.osgi.util.NLS;

public class ActionMessages extends NLS {
	private static final String BUNDLE_NAME =
	    "com.zenvonor.x3.xdt.dltk.internal.debug.ui.actions.ActionMessages";//$NON-NLS-1$

	public static String ToggleSpawnpointAction_0;
	public static String ToggleSpawnpointAction_1;
	public static String ToggleSpawnpointAction_2;



	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, ActionMessages.class);
	}
}
