/*
 * Preference and property page for choosing the X3 debugging engine. A DLTK engine options block
 * for the X3 nature stores the chosen engine under a single key in the X3 debug plugin
 * preferences. The page supplies the page ids, description and preference store the base page
 * needs, and it provides no help ids.
 */
package com.zenvonor.x3.xdt.dltk.internal.debug.ui.preferences;

import com.zenvonor.x3.xdt.dltk.internal.debug.X3DebugPlugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.dltk.debug.ui.preferences.AbstractDebuggingEngineOptionsBlock;
import org.eclipse.dltk.ui.PreferencesAdapter;
import org.eclipse.dltk.ui.preferences.AbstractConfigurationBlockPropertyAndPreferencePage;
import org.eclipse.dltk.ui.preferences.AbstractOptionsBlock;
import org.eclipse.dltk.ui.preferences.PreferenceKey;
import org.eclipse.dltk.ui.util.IStatusChangeListener;
import org.eclipse.ui.preferences.IWorkbenchPreferenceContainer;

public class X3DebuggingEnginePreferencePage extends
		AbstractConfigurationBlockPropertyAndPreferencePage {

	// Preference key of the selected debugging engine
	static PreferenceKey DEBUGGING_ENGINE = new PreferenceKey(
			"com.zenvonor.x3.xdt.dltk.debug", "debugging_engine_id");

	private final String PREFERENCE_PAGE_ID = "com.zenvonor.x3.xdt.dltk.preferences.debug.engines"; //$NON-NLS-1$

	private final String PROPERTY_PAGE_ID = "com.zenvonor.x3.xdt.dltk.propertyPage.debug.engines"; //$NON-NLS-1$

	@Override
	protected AbstractOptionsBlock createOptionsBlock(
			IStatusChangeListener newStatusChangedListener, IProject project,
			IWorkbenchPreferenceContainer container) {
		// The block is given only the engine key from getKeys and reports that same key as its
		// saved contribution, so the selection is read from and written to that one preference.
		return new AbstractDebuggingEngineOptionsBlock(newStatusChangedListener, project, getKeys(),  container) {

			@Override
			protected PreferenceKey getSavedContributionKey() {
				return DEBUGGING_ENGINE;
			}

			@Override
			protected String getNatureId() {
				return "com.zenvonor.x3.xdt.ui.x3nature";
			}

		};
	}

	@Override
	protected String getHelpId() {
		return null;
	}

	@Override
	protected String getNatureId() {
		return "com.zenvonor.x3.xdt.ui.x3nature";
	}

	@Override
	protected String getPreferencePageId() {
		return PREFERENCE_PAGE_ID;
	}

	@Override
	protected String getProjectHelpId() {
		return null;
	}

	@Override
	protected String getPropertyPageId() {
		return PROPERTY_PAGE_ID;
	}

	@Override
	protected void setDescription() {
		setDescription(X3DebugPreferencesMessages.X3DebugEnginePreferencePage_description);
	}

	@Override
	protected void setPreferenceStore() {
		// Wraps the same plugin preferences as the debug preference page, so both pages read and
		// write one store under the same node.
		setPreferenceStore(new PreferencesAdapter(X3DebugPlugin.getDefault()
				.getPluginPreferences()));
	}

	private PreferenceKey[] getKeys() {
		return new PreferenceKey[] { DEBUGGING_ENGINE };
	}

}
