package org.eclipse.dltk.ui.editor.highlighting;

import org.eclipse.jface.preference.IPreferenceStore;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class SemanticHighlightingUtils {
	/** Enables by default the highlightings that say so. */
	public static void initializeDefaultValues(IPreferenceStore store, SemanticHighlighting[] highlightings) {
		for (SemanticHighlighting highlighting : highlightings) {
			store.setDefault(highlighting.getEnabledPreferenceKey(), highlighting.isEnabledByDefault());
		}
	}
}
