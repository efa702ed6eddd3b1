/*
 * Gathers the proposals for one partition from the computers declared on the extension point,
 * rereading the registry on each request. A computer is used when its toolkit id matches the
 * nature or is absent, and one of its partition types equals this partition. The editor input's
 * source module, if there is one, goes into the invocation context.
 */
package org.eclipse.dltk.ui.text.completion;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.dltk.core.IModelElement;
import org.eclipse.dltk.core.ISourceModule;
import org.eclipse.dltk.internal.ui.editor.EditorUtility;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.ui.IEditorPart;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public abstract class ScriptCompletionProcessor implements org.eclipse.jface.text.contentassist.IContentAssistProcessor {
	/** Extension point of the proposal computers: class, and partition children with a type. */
	public static final String COMPUTER_EXTPOINT = "org.eclipse.dltk.ui.scriptCompletionProposalComputer";

	private final IEditorPart editor;
	private final String partition;
	private char[] activationCharacters;
	private String errorMessage;

	public ScriptCompletionProcessor(IEditorPart editor, ContentAssistant assistant, String partition) {
		this.editor = editor;
		this.partition = partition;
	}

	protected abstract String getNatureId();

	public void setCompletionProposalAutoActivationCharacters(char[] characters) {
		this.activationCharacters = characters;
	}

	/** The proposals of the computers declared for this partition. */
	@SuppressWarnings("rawtypes")
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
		List<ICompletionProposal> proposals = new ArrayList<ICompletionProposal>();
		IModelElement element = EditorUtility.getEditorInputModelElement(editor, false);
		ScriptContentAssistInvocationContext context = new ScriptContentAssistInvocationContext(viewer, offset,
				element instanceof ISourceModule ? (ISourceModule) element : null);
		for (ScriptCompletionProposalComputer computer : computers()) {
			for (Object proposal : computer.computeCompletionProposals(context, new NullProgressMonitor())) {
				if (proposal instanceof ICompletionProposal) {
					proposals.add((ICompletionProposal) proposal);
				}
			}
		}
		errorMessage = proposals.isEmpty() ? "No completions available." : null;
		return proposals.toArray(new ICompletionProposal[proposals.size()]);
	}

	private List<ScriptCompletionProposalComputer> computers() {
		List<ScriptCompletionProposalComputer> computers = new ArrayList<ScriptCompletionProposalComputer>();
		IExtensionRegistry registry = RegistryFactory.getRegistry();
		if (registry == null) {
			return computers;
		}
		for (IConfigurationElement element : registry.getConfigurationElementsFor(COMPUTER_EXTPOINT)) {
			if (!getNatureId().equals(element.getAttribute("toolkitId")) && element.getAttribute("toolkitId") != null) {
				continue;
			}
			boolean inPartition = false;
			for (IConfigurationElement type : element.getChildren("partition")) {
				inPartition |= partition.equals(type.getAttribute("type"));
			}
			if (!inPartition) {
				continue;
			}
			try {
				computers.add((ScriptCompletionProposalComputer) element.createExecutableExtension("class"));
			} catch (CoreException e) {
				// a computer that cannot be made gives no proposals
			}
		}
		return computers;
	}

	/**
	 * This stub never computes context information and returns null; DLTK's processor asks its
	 * computers for it.
	 */
	public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
		return null;
	}

	public char[] getCompletionProposalAutoActivationCharacters() {
		return activationCharacters;
	}

	public char[] getContextInformationAutoActivationCharacters() {
		return null;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public IContextInformationValidator getContextInformationValidator() {
		return null;
	}
}
