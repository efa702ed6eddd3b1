/*
 * Supplies the documentation-folding preference block for X3 editors, reusing the DLTK base block
 * with an X3-specific checkbox label and with documentation folding switched on.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.text.folding;

import org.eclipse.dltk.ui.preferences.OverlayPreferenceStore;
import org.eclipse.dltk.ui.text.folding.DocumentationFoldingPreferenceBlock;
import org.eclipse.jface.preference.PreferencePage;

public class X3DocFoldingPreferenceBlock extends DocumentationFoldingPreferenceBlock {

	public X3DocFoldingPreferenceBlock(OverlayPreferenceStore store, PreferencePage pp) {
		super(store, pp);
	}

	@Override
	protected String getInitiallyFoldDocsText() {
		return X3FoldingMessages.X3FoldingPreferenceBlock_initFoldDoc;
	}

	@Override
	protected boolean supportsDocFolding() {
		// Returning true makes the base block offer the option to fold documentation initially.
		return true;
	}

	
}
