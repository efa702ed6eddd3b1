/*
 * Binds the local-variables toggle handler to the X3 debug model id and to a preference store that
 * wraps the debug plugin's preferences; a new adapter is created on each call.
 */
package com.zenvonor.x3.xdt.dltk.internal.debug.ui.handlers;

import com.zenvonor.x3.xdt.dltk.internal.debug.X3DebugPlugin;

import org.eclipse.dltk.debug.ui.handlers.AbstractToggleLocalVariableHandler;
import org.eclipse.dltk.ui.PreferencesAdapter;
import org.eclipse.jface.preference.IPreferenceStore;

public class ToggleLocalVariablesHandler extends
		AbstractToggleLocalVariableHandler {

	protected String getModelId() {
		return "com.zenvonor.x3.xdt.dltk.debug.x3Model";
	}
	
    protected IPreferenceStore getPreferenceStore() {
    	return new PreferencesAdapter(X3DebugPlugin.getDefault().getPluginPreferences());
    }
}
