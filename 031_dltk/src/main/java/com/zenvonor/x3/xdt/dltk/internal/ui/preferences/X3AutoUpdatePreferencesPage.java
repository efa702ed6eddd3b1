/*
 * Preference page with two combo boxes for auto-update settings: how often to check for updates
 * and which stream to follow. The values are written to a configuration-scope store under the
 * common core node rather than this plugin's own store, so any code reading that node sees them.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.preferences;

import com.zenvonor.x3.xdt.common.ui.X3Messages;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class X3AutoUpdatePreferencesPage extends FieldEditorPreferencePage
		implements IWorkbenchPreferencePage {
	public X3AutoUpdatePreferencesPage() {
		super();
		setPreferenceStore(new ScopedPreferenceStore(ConfigurationScope.INSTANCE, "com.zenvonor.x3.xdt.common.core"));
	}

	@Override
	protected void createFieldEditors() {
		// Each row is {label, stored value}; choosing Weekly stores "week" under the check-rate
		// key.
		String[][] items = {{"Daily","day"},{"Weekly","week"},{"Always","always"},{"Never","never"}};
		addField(new ComboFieldEditor("preferences.auto_update.check.rate",
				"" + X3Messages.AUTO_UPDATE_CHECK_RATE_STRING + X3Messages.COLON_STRING,items,
				getFieldEditorParent()));
		String [][] streams = {{"Stable","stable"},{"Insider","insider"}};
		addField(new ComboFieldEditor("preferences.auto_update.stream",
				"" + X3Messages.AUTO_UPDATE_STREAM_STRING + X3Messages.COLON_STRING,streams,
				getFieldEditorParent()));

	}

	@Override
	public void init(IWorkbench workbench) {
	}
}
