package org.eclipse.dltk.codeassist;

import org.eclipse.dltk.compiler.env.IModuleSource;
import org.eclipse.dltk.core.CompletionRequestor;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public interface ICompletionEngine {
	void setRequestor(CompletionRequestor requestor);

	/** Reports to the requestor the proposals at the position of the module. */
	void complete(IModuleSource module, int position, int pos);
}
