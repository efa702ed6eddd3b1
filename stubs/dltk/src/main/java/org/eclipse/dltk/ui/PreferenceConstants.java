package org.eclipse.dltk.ui;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.texteditor.AbstractDecoratedTextEditorPreferenceConstants;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class PreferenceConstants {
	public static final String EDITOR_MATCHING_BRACKETS = "matchingBrackets";
	public static final String EDITOR_MATCHING_BRACKETS_COLOR = "matchingBracketsColor";
	public static final String EDITOR_FOLDING_ENABLED = "editor_folding_enabled";
	public static final String EDITOR_TAB_WIDTH = "formatter.tabulation.size";
	public static final String EDITOR_CLOSE_BRACKETS = "closeBrackets";
	public static final String EDITOR_CLOSE_STRINGS = "closeStrings";

	/** The editor defaults every script language shares. */
	public static void initializeDefaultValues(IPreferenceStore store) {
		AbstractDecoratedTextEditorPreferenceConstants.initializeDefaultValues(store);
		store.setDefault(EDITOR_MATCHING_BRACKETS, true);
		store.setDefault(EDITOR_MATCHING_BRACKETS_COLOR, "192,192,192");
		store.setDefault(EDITOR_FOLDING_ENABLED, true);
		store.setDefault(EDITOR_TAB_WIDTH, 4);
		store.setDefault(EDITOR_CLOSE_BRACKETS, true);
		store.setDefault(EDITOR_CLOSE_STRINGS, true);
	}
}
