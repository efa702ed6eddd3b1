package org.eclipse.dltk.ui.text.completion;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.dltk.core.CompletionProposal;
import org.eclipse.dltk.core.ISourceModule;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class ScriptCompletionProposalCollector extends org.eclipse.dltk.core.CompletionRequestor {
	private final ISourceModule sourceModule;
	private final boolean[] ignored = new boolean[CompletionProposal.PACKAGE_REF + 1];
	private final List<ICompletionProposal> proposals = new ArrayList<ICompletionProposal>();
	private CompletionProposalLabelProvider labelProvider;

	public ScriptCompletionProposalCollector(ISourceModule sourceModule) {
		this.sourceModule = sourceModule;
	}

	public ISourceModule getSourceModule() {
		return sourceModule;
	}

	public void setIgnored(int kind, boolean ignore) {
		ignored[kind] = ignore;
	}

	public boolean isIgnored(int kind) {
		return kind >= 0 && kind < ignored.length && ignored[kind];
	}

	/** Keeps the proposal as a completion proposal unless its kind is ignored. */
	public void accept(CompletionProposal proposal) {
		if (isIgnored(proposal.getKind())) {
			return;
		}
		ICompletionProposal created = createScriptCompletionProposal(proposal);
		if (created != null) {
			proposals.add(created);
		}
	}

	/**
	 * Builds a plain JFace proposal and leaves the proposal's relevance unused, while DLTK builds
	 * its own script proposal types that carry that relevance.
	 */
	protected ICompletionProposal createScriptCompletionProposal(CompletionProposal proposal) {
		String label = getLabelProvider().createLabel(proposal);
		org.eclipse.jface.resource.ImageDescriptor image = getLabelProvider().createImageDescriptor(proposal);
		int length = proposal.getReplaceEnd() - proposal.getReplaceStart();
		return new org.eclipse.jface.text.contentassist.CompletionProposal(proposal.getCompletion(),
				proposal.getReplaceStart(), Math.max(0, length), proposal.getCompletion().length(),
				image == null ? null : image.createImage(false), label, null, null);
	}

	protected CompletionProposalLabelProvider createLabelProvider() {
		return new CompletionProposalLabelProvider();
	}

	public CompletionProposalLabelProvider getLabelProvider() {
		if (labelProvider == null) {
			labelProvider = createLabelProvider();
		}
		return labelProvider;
	}

	public ICompletionProposal[] getScriptCompletionProposals() {
		return proposals.toArray(new ICompletionProposal[proposals.size()]);
	}
}
