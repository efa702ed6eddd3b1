/*
 * Sets up the smart typing preference page for the X3 editor: the base page builds an
 * X3SmartTypingConfigurationBlock over an overlay of the X3UI preference store and uses the typing
 * tab title as the page description.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.preferences;

import com.zenvonor.x3.xdt.dltk.internal.ui.X3UI;

import org.eclipse.dltk.ui.preferences.AbstractConfigurationBlockPreferencePage;
import org.eclipse.dltk.ui.preferences.IPreferenceConfigurationBlock;
import org.eclipse.dltk.ui.preferences.OverlayPreferenceStore;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Smart typing preference page for the X3 source editor
 */
public class X3SmartTypingPreferencePage extends AbstractConfigurationBlockPreferencePage {

	@Override
	protected void setDescription() {
		final String label= X3PreferencesMessages.X3SmartTypingConfigurationBlock_typing_tabTitle;
        setDescription(label);
	}

	@Override
	protected void setPreferenceStore() {
		setPreferenceStore(X3UI.getDefault().getPreferenceStore());
	}
	
	@Override
	protected Label createDescriptionLabel(Composite parent) {
		// Returning null leaves out the description label the base page would otherwise create
		// above the configuration block.
		return null;
	}
	
	@Override
	protected IPreferenceConfigurationBlock createConfigurationBlock(
			OverlayPreferenceStore overlayPreferenceStore) {
		return new X3SmartTypingConfigurationBlock(overlayPreferenceStore);
	}

	@Override
	protected String getHelpId() {
		return "";
	}

}
