/*
 * Registers the default console prompts in the console UI plugin's preference store: "% " for a
 * new entry and "-> " for continuation lines.
 */
package com.zenvonor.x3.xdt.dltk.console.ui.preferences;

import com.zenvonor.x3.xdt.dltk.console.ui.X3ConsoleConstants;
import com.zenvonor.x3.xdt.dltk.console.ui.X3ConsoleUI;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Initializes default <code>PreferenceStore</code> for the Console preferences.
 * 
 */
public class X3ConsolePreferenceInitializer extends
		AbstractPreferenceInitializer {

	public void initializeDefaultPreferences() {
		IPreferenceStore store = X3ConsoleUI.getDefault().getPreferenceStore();
		
		// setDefault changes only the fallback value, so a prompt the user has already set is
		// kept.
		store.setDefault(X3ConsoleConstants.PREF_NEW_PROMPT, X3ConsoleConstants.DEFAULT_NEW_PROMPT);
		store.setDefault(X3ConsoleConstants.PREF_CONTINUE_PROMPT, X3ConsoleConstants.DEFAULT_CONTINUE_PROMPT);
	}

}
