/*
 * Provides the task tag settings for X3 sources both as a workspace preference page and as a
 * project property page. Three keys share the core plugin's qualifier and hold the tag list, the
 * enabled flag and the case-sensitivity flag. getPreferenceKeys hands them to an
 * AbstractTodoTaskOptionsBlock, whose overrides name which key plays each role. Values live in the
 * X3Plugin preferences, which setPreferenceStore wraps as a preference store.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.preferences;

import com.zenvonor.x3.xdt.dltk.core.X3Plugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.dltk.ui.PreferencesAdapter;
import org.eclipse.dltk.ui.preferences.AbstractConfigurationBlockPropertyAndPreferencePage;
import org.eclipse.dltk.ui.preferences.AbstractOptionsBlock;
import org.eclipse.dltk.ui.preferences.AbstractTodoTaskOptionsBlock;
import org.eclipse.dltk.ui.preferences.PreferenceKey;
import org.eclipse.dltk.ui.util.IStatusChangeListener;
import org.eclipse.ui.preferences.IWorkbenchPreferenceContainer;

public class X3TodoTaskPreferencePage extends AbstractConfigurationBlockPropertyAndPreferencePage {

	/**
	 * All three keys are built from the same qualifier string.
	 */
	static final PreferenceKey CASE_SENSITIVE = AbstractTodoTaskOptionsBlock.createCaseSensitiveKey("com.zenvonor.x3.xdt.dltk.core");
	static final PreferenceKey ENABLED = AbstractTodoTaskOptionsBlock.createEnabledKey("com.zenvonor.x3.xdt.dltk.core");
	static final PreferenceKey TAGS = AbstractTodoTaskOptionsBlock.createTagKey("com.zenvonor.x3.xdt.dltk.core");

	public X3TodoTaskPreferencePage() {
	}

	@Override
	protected String getHelpId() {
		return null;
	}

	@Override
	protected void setDescription() {
		setDescription(X3PreferencesMessages.TodoTaskDescription);
	}

	@Override
	protected Preferences getPluginPreferences() {
		return X3Plugin.getDefault().getPluginPreferences();
	}

	@Override
	protected AbstractOptionsBlock createOptionsBlock(
			IStatusChangeListener newStatusChangedListener, IProject project,
			IWorkbenchPreferenceContainer container) {
		return new AbstractTodoTaskOptionsBlock(newStatusChangedListener, project, getPreferenceKeys(), container) {

			@Override
			protected PreferenceKey getTags() {
				return TAGS;
			}

			@Override
			protected PreferenceKey getEnabledKey() {
				return ENABLED;
			}

			@Override
			protected PreferenceKey getCaseSensitiveKey() {
				return CASE_SENSITIVE;
			}
		};
	}

	@Override
	protected String getNatureId() {
		// Nature id the base page uses to recognise the projects this property page applies to.
		return "com.zenvonor.x3.xdt.ui.x3nature";
	}

	@Override
	protected String getProjectHelpId() {
		return null;
	}

	@Override
	protected void setPreferenceStore() {
		// Wraps the same plugin preferences that getPluginPreferences returns, so the store and
		// the options block read the same values.
		setPreferenceStore(new PreferencesAdapter(X3Plugin.getDefault().getPluginPreferences()));
	}

	@Override
	protected String getPreferencePageId() {
		// With the property page id below, this lets the base page link between workspace and
		// project-specific settings.
		return "com.zenvonor.x3.xdt.dltk.preferences.todo";
	}

	@Override
	protected String getPropertyPageId() {
		return "com.zenvonor.x3.xdt.dltk.propertyPage.todo";
	}

	@Override
	protected PreferenceKey[] getPreferenceKeys() {
		// These must be the same three keys the block's overrides return, since this array is the
		// set the options block is given to manage.
		return new PreferenceKey[] { TAGS, ENABLED, CASE_SENSITIVE };
	}
}
