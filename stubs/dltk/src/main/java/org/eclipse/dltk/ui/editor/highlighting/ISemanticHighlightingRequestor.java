package org.eclipse.dltk.ui.editor.highlighting;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public interface ISemanticHighlightingRequestor {
	/** Marks the range with the highlighting of the index. */
	void addPosition(int start, int end, int highlightingIndex);
}
