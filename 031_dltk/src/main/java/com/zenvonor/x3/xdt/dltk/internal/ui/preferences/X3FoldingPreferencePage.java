package com.zenvonor.x3.xdt.dltk.internal.ui.preferences;

import com.zenvonor.x3.xdt.dltk.internal.ui.X3UI;

import org.eclipse.dltk.ui.preferences.AbstractConfigurationBlockPreferencePage;
import org.eclipse.dltk.ui.preferences.IPreferenceConfigurationBlock;
import org.eclipse.dltk.ui.preferences.OverlayPreferenceStore;

/**
 * Folding preference page for the X3 source editor
 */
public class X3FoldingPreferencePage extends AbstractConfigurationBlockPreferencePage {

	@Override
	protected String getHelpId() {
		return "";
	}

	@Override
	protected void setDescription() {
		// the page's name is its description
	}

	@Override
	protected void setPreferenceStore() {
		// Folding choices are read from and saved to the X3 UI plug-in's store.
		setPreferenceStore(X3UI.getDefault().getPreferenceStore());
	}

	@Override
	protected IPreferenceConfigurationBlock createConfigurationBlock(OverlayPreferenceStore overlayPreferenceStore) {
		// Unlike the colouring block, this block also gets the page itself.
		return new X3FoldingConfigurationBlock(overlayPreferenceStore, this);
	}
}
