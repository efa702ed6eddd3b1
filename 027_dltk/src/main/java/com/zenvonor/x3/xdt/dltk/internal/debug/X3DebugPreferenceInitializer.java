/*
 * Writes the default values into the debugger's preference node in the default scope, where they
 * apply whenever no other scope sets a value.
 */
package com.zenvonor.x3.xdt.dltk.internal.debug;

import com.zenvonor.x3.xdt.dltk.debug.X3DebugConstants;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.osgi.service.prefs.Preferences;

/**
 * Default preferences for the debugging engine
 */
public class X3DebugPreferenceInitializer extends
		AbstractPreferenceInitializer {

	public void initializeDefaultPreferences() {
		final Preferences store = DefaultScope.INSTANCE
				.getNode("com.zenvonor.x3.xdt.dltk.debug"); //$NON-NLS-1$
		// The keys mix constants from X3DebugConstants with literal dbgp_ names, and a reader must
		// use the same spelling to see these defaults.
		store.put(X3DebugConstants.DEBUGGING_ENGINE_ID_KEY, ""); //$NON-NLS-1$
		store.putBoolean("dbgp_break_on_first_line", //$NON-NLS-1$
				false);
		store.putBoolean("dbgp_enable_logging", false); //$NON-NLS-1$
		store.put(X3DebugConstants.PROXY_HOST, ""); //$NON-NLS-1$
		store.putInt(X3DebugConstants.PROXY_PORT, 9514);
		store.putInt(X3DebugConstants.PROXY_DISCO_FREQUENCY, 3600);
		store.putInt(X3DebugConstants.MAX_CHILDREN, 100);
		store.putInt(X3DebugConstants.MAX_DATA, 4096);
		store.putBoolean("dbgp_show_scope_local", true); //$NON-NLS-1$
	}
}
