/*
 * Sets the default values of the X3 plug-in's preference store and ties two preferences to runtime
 * settings. It registers annotation and quick-diff defaults, then X3 constants and semantic
 * highlighting defaults. It then pushes the current class prefix completion value into
 * X3LanguageToolkit. A listener on the plug-in's instance-scope node re-applies that value, and
 * the pascal case strategy, whenever either one changes.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui;

import com.zenvonor.x3.xdt.dltk.core.X3LanguageToolkit;
import com.zenvonor.x3.xdt.dltk.internal.ui.text.X3TextTools;
import com.zenvonor.x3.xdt.dltk.ui.X3PreferenceConstants;
import com.zenvonor.x3.xdt.internal.common.ui.text.X3WordFormatter;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.dltk.ui.editor.highlighting.SemanticHighlightingUtils;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.editors.text.EditorsUI;

/**
 * Initialize default preference values.
 */
public class X3UIPreferenceInitializer extends AbstractPreferenceInitializer {

	/*
	 * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
	 */
	public void initializeDefaultPreferences() {
		IPreferenceStore store = X3UI.getDefault().getPreferenceStore();
		
		EditorsUI.useAnnotationsPreferencePage(store);
		EditorsUI.useQuickDiffPreferencePage(store);

		X3PreferenceConstants.initializeDefaultValues(store);

		// These text tools are looked up through the DLTK language manager by nature id, so the X3
		// UI toolkit must already be registered when defaults are initialized.
		X3TextTools tools = X3UI.getDefault().getTextTools();
		SemanticHighlightingUtils.initializeDefaultValues(store,
				tools.getSemanticHighlightings());

		store.setDefault("formatterId", ""); //$NON-NLS-1$ //$NON-NLS-2$
		
		//apply the current class prefix completion setting
		boolean prefixCompletion = Platform.getPreferencesService().getBoolean(
				X3UI.PLUGIN_ID,
				"x3_prefixCompletion", //$NON-NLS-1$
				true,
				null);

		// The preferences service is read with a default of true when the key is unset, and the
		// value is applied here so it holds even before any change event arrives.
		X3LanguageToolkit.getInstance().setClassPrefixCompletion(prefixCompletion);
		
		// Only changes made in the instance scope of this plug-in reach the listener below.
		IEclipsePreferences preferences = new InstanceScope().getNode(X3UI.PLUGIN_ID);
	    IEclipsePreferences.IPreferenceChangeListener preferenceChangeListener= new IEclipsePreferences.IPreferenceChangeListener() {
	      public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {
	        if ("x3_prefixCompletion".equals(event.getKey())) { //$NON-NLS-1$
	        	
	            Object newValue = event.getNewValue();
	            boolean value;
	            // A null new value means the key was removed, so prefix completion goes back to
	            // true, the same default used at startup.
	            if (newValue == null) {
	            	value = true;
	            } else {
	              value = Boolean.parseBoolean((String)newValue);
	            }

	            X3LanguageToolkit.getInstance().setClassPrefixCompletion(value);
	        }
	        else if ("x3_pascal_case_strategy".equals(event.getKey())) { //$NON-NLS-1$
	        	
	            Object newValue = event.getNewValue();
	            boolean value;
	            if (newValue == null) {
	            	// For the pascal case strategy, a removed key means false. For example, a new
	            	// value of "true" calls X3WordFormatter.setCapitalize(true).
	            	value = false;
	            } else {
	              value = Boolean.parseBoolean((String)newValue);
	            }

	            X3WordFormatter.setCapitalize(value);
	        }
	      }
	    };
	    preferences.addPreferenceChangeListener(preferenceChangeListener);
	}

}
