/*
 * Preference page for X3 editor hovers. It uses the X3UI preference store and DLTK's hover
 * configuration block, scoped to the X3 nature id.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.preferences;

import com.zenvonor.x3.xdt.dltk.internal.ui.X3UI;

import org.eclipse.dltk.ui.preferences.AbstractConfigurationBlockPreferencePage;
import org.eclipse.dltk.ui.preferences.IPreferenceConfigurationBlock;
import org.eclipse.dltk.ui.preferences.OverlayPreferenceStore;
import org.eclipse.dltk.ui.preferences.PreferencesMessages;
import org.eclipse.dltk.ui.preferences.ScriptEditorHoverConfigurationBlock;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class X3EditorHoverPreferencePage extends AbstractConfigurationBlockPreferencePage {

	@Override
	protected String getHelpId() {
		return null;
	}

	@Override
	protected void setDescription() {
		// The page description reuses the DLTK hover tab title.
		String description = PreferencesMessages.DLTKEditorPreferencePage_hoverTab_title;
		setDescription(description);
	}

	@Override
	protected void setPreferenceStore() {
		setPreferenceStore(X3UI.getDefault().getPreferenceStore());
	}

	@Override
	protected Label createDescriptionLabel(Composite parent) {
		// Returning null leaves out the description label above the block.
		return null;
	}

	@Override
	protected IPreferenceConfigurationBlock createConfigurationBlock(
			OverlayPreferenceStore overlayPreferenceStore) {
		// Uses the same nature id as X3FormatterPreferencePage.getNatureId, so the block lists
		// hovers for X3 editors.
		return new ScriptEditorHoverConfigurationBlock(this, overlayPreferenceStore,"com.zenvonor.x3.xdt.ui.x3nature");
	}

}
