package org.eclipse.dltk.ui.text.completion;

import org.eclipse.jface.text.ITextViewer;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class ContentAssistInvocationContext {
	private final ITextViewer viewer;
	private final int offset;

	public ContentAssistInvocationContext(ITextViewer viewer, int offset) {
		this.viewer = viewer;
		this.offset = offset;
	}

	public ITextViewer getViewer() {
		return viewer;
	}

	public int getInvocationOffset() {
		return offset;
	}
}
