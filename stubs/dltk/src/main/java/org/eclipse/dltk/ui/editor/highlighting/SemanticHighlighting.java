package org.eclipse.dltk.ui.editor.highlighting;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public abstract class SemanticHighlighting {
	/** The key of the colour preference; style keys add _bold, _italic... */
	public abstract String getPreferenceKey();

	/** The name shown in the colour preferences; null when it has none of its own. */
	public abstract String getDisplayName();

	public boolean isSemanticOnly() {
		return false;
	}

	public boolean isEnabledByDefault() {
		return true;
	}

	public String getEnabledPreferenceKey() {
		return getPreferenceKey() + "_enabled";
	}
}
