package com.zenvonor.x3.xdt.dltk.internal.ui.text.completion;

import org.eclipse.dltk.core.ISourceModule;

/**
 * Collects the completion proposals inside X3 documentation comments; the computer that makes it
 * keeps only type references there.
 */
public class X3DocCompletionProposalCollector extends X3CompletionProposalCollector {

	/**
	 * Adds no behaviour to the X3 collector; only the class differs.
	 */
	public X3DocCompletionProposalCollector(ISourceModule module) {
		super(module);
	}
}
