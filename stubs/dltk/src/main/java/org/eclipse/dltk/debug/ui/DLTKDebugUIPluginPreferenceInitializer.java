package org.eclipse.dltk.debug.ui;

import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public abstract class DLTKDebugUIPluginPreferenceInitializer extends org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer {
	protected abstract String getNatureId();

	/** The variables view shows local, global and class variables by default, for the nature. */
	public void initializeDefaultPreferences() {
		IEclipsePreferences node = DefaultScope.INSTANCE.getNode(DLTKDebugUIPlugin.PLUGIN_ID);
		node.putBoolean(getNatureId() + ".showLocalVariables", true);
		node.putBoolean(getNatureId() + ".showGlobalVariables", true);
		node.putBoolean(getNatureId() + ".showClassVariables", true);
	}
}
