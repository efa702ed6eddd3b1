package org.eclipse.dltk.ui.text.completion;

import org.eclipse.dltk.core.CompletionProposal;
import org.eclipse.dltk.ui.ScriptElementImageProvider;
import org.eclipse.jface.resource.ImageDescriptor;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class CompletionProposalLabelProvider {
	/** The label of a proposal, by its kind. */
	public String createLabel(CompletionProposal proposal) {
		switch (proposal.getKind()) {
		case CompletionProposal.METHOD_REF:
		case CompletionProposal.METHOD_NAME_REFERENCE:
			return createMethodProposalLabel(proposal);
		case CompletionProposal.METHOD_DECLARATION:
		case CompletionProposal.POTENTIAL_METHOD_DECLARATION:
			return createOverrideMethodProposalLabel(proposal);
		default:
			return proposal.getName();
		}
	}

	protected String createMethodProposalLabel(CompletionProposal methodProposal) {
		StringBuffer buffer = new StringBuffer(methodProposal.getName());
		buffer.append('(');
		appendParameterList(buffer, methodProposal);
		buffer.append(')');
		return buffer.toString();
	}

	protected String createOverrideMethodProposalLabel(CompletionProposal methodProposal) {
		return createMethodProposalLabel(methodProposal);
	}

	/** Appends the parameter names, separated by commas. */
	protected StringBuffer appendParameterList(StringBuffer buffer, CompletionProposal methodProposal) {
		String[] names = methodProposal.getParameterNames();
		if (names != null) {
			for (int i = 0; i < names.length; i++) {
				if (i > 0) {
					buffer.append(", ");
				}
				buffer.append(names[i]);
			}
		}
		return buffer;
	}

	public ImageDescriptor createImageDescriptor(CompletionProposal proposal) {
		switch (proposal.getKind()) {
		case CompletionProposal.METHOD_REF:
		case CompletionProposal.METHOD_DECLARATION:
		case CompletionProposal.METHOD_NAME_REFERENCE:
		case CompletionProposal.POTENTIAL_METHOD_DECLARATION:
			return createMethodImageDescriptor(proposal);
		case CompletionProposal.FIELD_REF:
		case CompletionProposal.LOCAL_VARIABLE_REF:
		case CompletionProposal.VARIABLE_DECLARATION:
			return createFieldImageDescriptor(proposal);
		default:
			return null;
		}
	}

	protected ImageDescriptor createFieldImageDescriptor(CompletionProposal proposal) {
		return decorateImageDescriptor(ScriptElementImageProvider.getFieldImageDescriptor(proposal.getFlags()), proposal);
	}

	public ImageDescriptor createMethodImageDescriptor(CompletionProposal proposal) {
		return decorateImageDescriptor(ScriptElementImageProvider.getMethodImageDescriptor(proposal.getFlags()), proposal);
	}

	/** No overlays here: the descriptor as is. */
	protected ImageDescriptor decorateImageDescriptor(ImageDescriptor descriptor, CompletionProposal proposal) {
		return descriptor;
	}
}
