/*
 * General X3 editor preference page. It shows DLTK's stock EditorConfigurationBlock over the X3UI
 * preference store, with its description taken from X3PreferencesMessages.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.preferences;

import com.zenvonor.x3.xdt.dltk.internal.ui.X3UI;

import org.eclipse.dltk.ui.preferences.AbstractConfigurationBlockPreferencePage;
import org.eclipse.dltk.ui.preferences.EditorConfigurationBlock;
import org.eclipse.dltk.ui.preferences.IPreferenceConfigurationBlock;
import org.eclipse.dltk.ui.preferences.OverlayPreferenceStore;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class X3EditorPreferencesPage extends
		AbstractConfigurationBlockPreferencePage {

	@Override
	protected String getHelpId() {
		// Returns an empty help id, whereas the hover page returns null.
		return "";
	}

	@Override
	protected void setDescription() {
		String description = X3PreferencesMessages.X3EditorPreferencePage_general;
		setDescription(description);
	}

	@Override
	protected Label createDescriptionLabel(Composite parent) {
		// No description label is created above the configuration block.
		return null;
	}

	@Override
	protected void setPreferenceStore() {
		setPreferenceStore(X3UI.getDefault().getPreferenceStore());
	}

	@Override
	protected IPreferenceConfigurationBlock createConfigurationBlock(
			OverlayPreferenceStore overlayPreferenceStore) {

		return new EditorConfigurationBlock(this, overlayPreferenceStore);
	}

}
