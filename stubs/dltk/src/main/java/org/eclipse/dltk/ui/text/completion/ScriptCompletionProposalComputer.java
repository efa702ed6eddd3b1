package org.eclipse.dltk.ui.text.completion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.dltk.core.ModelException;
import org.eclipse.jface.text.templates.TemplateCompletionProcessor;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public abstract class ScriptCompletionProposalComputer {
	protected abstract ScriptCompletionProposalCollector createCollector(ScriptContentAssistInvocationContext context);

	protected TemplateCompletionProcessor createTemplateProposalComputer(ScriptContentAssistInvocationContext context) {
		return null;
	}

	/** The proposals that the module's completion reports to the collector, then the template proposals at the offset. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public List computeCompletionProposals(ContentAssistInvocationContext context, IProgressMonitor monitor) {
		List proposals = new ArrayList();
		if (!(context instanceof ScriptContentAssistInvocationContext)) {
			return proposals;
		}
		ScriptContentAssistInvocationContext scriptContext = (ScriptContentAssistInvocationContext) context;
		ScriptCompletionProposalCollector collector = createCollector(scriptContext);
		if (collector != null) {
			try {
				if (scriptContext.getSourceModule() != null) {
					scriptContext.getSourceModule().codeComplete(context.getInvocationOffset(), collector);
				}
			} catch (ModelException e) {
				// a module that cannot be read has no proposals
			}
			proposals.addAll(Arrays.asList(collector.getScriptCompletionProposals()));
		}
		TemplateCompletionProcessor templates = createTemplateProposalComputer(scriptContext);
		if (templates != null) {
			proposals.addAll(Arrays.asList(templates.computeCompletionProposals(context.getViewer(), context.getInvocationOffset())));
		}
		return proposals;
	}
}
