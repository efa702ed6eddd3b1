/*
 * Folding configuration block whose only change to the DLTK base is supplying the X3 folding
 * preference block. That block is built on the base class's overlay store fStore and its
 * preference page.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.preferences;

import com.zenvonor.x3.xdt.dltk.internal.ui.text.folding.X3FoldingPreferenceBlock;

import org.eclipse.dltk.ui.preferences.FoldingConfigurationBlock;
import org.eclipse.dltk.ui.preferences.OverlayPreferenceStore;
import org.eclipse.dltk.ui.text.folding.IFoldingPreferenceBlock;
import org.eclipse.jface.preference.PreferencePage;

public class X3FoldingConfigurationBlock extends FoldingConfigurationBlock {

	public X3FoldingConfigurationBlock(OverlayPreferenceStore store,
			PreferencePage mainPreferencePage) {
		super(store, mainPreferencePage);
	}

	@Override
	protected IFoldingPreferenceBlock createFoldingPreferenceBlock() {
		return new X3FoldingPreferenceBlock(fStore, getPreferencePage());
	}

}
