package com.zenvonor.x3.xdt.dltk.internal.core.codeassist;

import com.zenvonor.x3.xdt.internal.common.core.language.X3KeywordManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.dltk.codeassist.ICompletionEngine;
import org.eclipse.dltk.compiler.env.IModuleSource;
import org.eclipse.dltk.core.CompletionProposal;
import org.eclipse.dltk.core.CompletionRequestor;
import org.eclipse.dltk.core.IMethod;
import org.eclipse.dltk.core.IParameter;
import org.eclipse.dltk.core.ISourceModule;
import org.eclipse.dltk.core.ModelException;

/**
 * Completes the name being typed in an X3 script with the routines of the script and the X3
 * keywords that contain it.
 */
public class X3CompletionEngine implements ICompletionEngine {
	/**
	 * Must be set before complete is called; every proposal goes to it.
	 */
	private CompletionRequestor requestor;

	public void setRequestor(CompletionRequestor requestor) {
		this.requestor = requestor;
	}

	public void complete(IModuleSource module, int position, int pos) {
		// Without a source module there are no routines, and only keywords are proposed.
		ISourceModule script = module instanceof ISourceModule ? (ISourceModule) module : null;
		String prefix = AssistHelper.getPositionContext(script, module.getSourceContents(), position).getCompletionPart();
		List<IMethod> methods = new ArrayList<IMethod>();
		if (script != null) {
			// Wrapping the prefix in '*' proposes every routine that contains it anywhere, case
			// ignored. An empty prefix proposes all routines.
			AssistHelper.searchMethodDeclarations(script, "*" + prefix + "*", methods);
		}
		for (IMethod method : methods) {
			CompletionProposal proposal = propose(CompletionProposal.METHOD_REF, method.getElementName(), prefix, position);
			proposal.setModelElement(method);
			try {
				IParameter[] parameters = method.getParameters();
				String[] names = new String[parameters.length];
				for (int i = 0; i < names.length; i++) {
					names[i] = parameters[i].getName();
				}
				// Parameter names are given in declaration order.
				proposal.setParameterNames(names);
			} catch (ModelException e) {
				// a routine whose parameters cannot be read is proposed without them
			}
			requestor.accept(proposal);
		}
		// Keywords are proposed after the routines, in the order the keyword manager lists them.
		for (X3KeywordManager.X3Keyword keyword : X3KeywordManager.getDefault().getKeywordList(prefix)) {
			requestor.accept(propose(CompletionProposal.KEYWORD, keyword.value, prefix, position));
		}
	}

	/** A proposal of the name in place of the prefix that ends at the position. */
	private static CompletionProposal propose(int kind, String name, String prefix, int position) {
		CompletionProposal proposal = CompletionProposal.create(kind, position);
		proposal.setName(name);
		proposal.setCompletion(name);
		// Replaces the typed prefix. At position 20 with prefix "ITM", the range is 17..20.
		proposal.setReplaceRange(position - prefix.length(), position);
		return proposal;
	}
}
