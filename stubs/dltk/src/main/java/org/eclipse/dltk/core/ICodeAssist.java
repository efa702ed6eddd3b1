package org.eclipse.dltk.core;


/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public interface ICodeAssist {
	IModelElement[] codeSelect(int offset, int length) throws ModelException;

	void codeComplete(int offset, CompletionRequestor requestor) throws ModelException;
}
