package org.eclipse.dltk.console.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.dltk.console.IScriptConsoleShell;
import org.eclipse.dltk.console.ScriptConsoleCompletionProposal;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public abstract class ScriptConsoleCompletionProcessor implements org.eclipse.jface.text.contentassist.IContentAssistProcessor {
	/** How a proposal is shown. */
	public interface IProposalDecorator {
		String formatProposal(ScriptConsoleCompletionProposal proposal);

		Image getImage(ScriptConsoleCompletionProposal proposal);
	}

	private final IScriptConsoleShell interpreterShell;
	private String errorMessage;

	protected ScriptConsoleCompletionProcessor(IScriptConsoleShell interpreterShell) {
		this.interpreterShell = interpreterShell;
	}

	protected IScriptConsoleShell getInterpreterShell() {
		return interpreterShell;
	}

	protected IProposalDecorator getDefaultDecorator() {
		return new IProposalDecorator() {
			public String formatProposal(ScriptConsoleCompletionProposal proposal) {
				return proposal.getDisplay();
			}

			public Image getImage(ScriptConsoleCompletionProposal proposal) {
				return null;
			}
		};
	}

	protected abstract ICompletionProposal[] computeCompletionProposalsImpl(IScriptConsoleViewer viewer, int offset);

	protected abstract IContextInformation[] computeContextInformationImpl(ITextViewer viewer, int offset);

	/** Completion proposals replacing the typed text by the proposed one. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected List createProposalsFromString(List list, int offset, IProposalDecorator decorator) {
		if (decorator == null) {
			decorator = getDefaultDecorator();
		}
		List result = new ArrayList();
		for (Object o : list) {
			ScriptConsoleCompletionProposal c = (ScriptConsoleCompletionProposal) o;
			result.add(new CompletionProposal(c.getDisplay(), offset - c.getInsert().length(), c.getInsert().length(),
					c.getDisplay().length(), decorator.getImage(c), decorator.formatProposal(c), null, null));
		}
		return result;
	}

	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
		if (viewer instanceof IScriptConsoleViewer) {
			ICompletionProposal[] proposals = computeCompletionProposalsImpl((IScriptConsoleViewer) viewer, offset);
			errorMessage = proposals.length == 0 ? "No completions available." : null;
			return proposals;
		}
		return new ICompletionProposal[0];
	}

	public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
		return computeContextInformationImpl(viewer, offset);
	}

	public char[] getCompletionProposalAutoActivationCharacters() {
		return new char[0];
	}

	public char[] getContextInformationAutoActivationCharacters() {
		return new char[0];
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
