package org.eclipse.dltk.ui.text.completion;

import org.eclipse.dltk.core.ISourceModule;
import org.eclipse.jface.text.ITextViewer;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class ScriptContentAssistInvocationContext extends ContentAssistInvocationContext {
	private final ISourceModule sourceModule;

	public ScriptContentAssistInvocationContext(ITextViewer viewer, int offset, ISourceModule sourceModule) {
		super(viewer, offset);
		this.sourceModule = sourceModule;
	}

	public ISourceModule getSourceModule() {
		return sourceModule;
	}
}
