package com.zenvonor.x3.xdt.dltk.internal.ui.text.completion;

import org.eclipse.dltk.core.ISourceModule;
import org.eclipse.dltk.ui.text.completion.CompletionProposalLabelProvider;
import org.eclipse.dltk.ui.text.completion.ScriptCompletionProposalCollector;

/**
 * Collects the completion proposals of X3 code; they are labelled and drawn the X3 way.
 */
public class X3CompletionProposalCollector extends ScriptCompletionProposalCollector {

	public X3CompletionProposalCollector(ISourceModule module) {
		super(module);
	}

	@Override
	protected CompletionProposalLabelProvider createLabelProvider() {
		// The base collector builds its labels through this hook, so every proposal it makes is
		// labelled by the X3 provider.
		return new X3CompletionProposalLabelProvider();
	}
}
