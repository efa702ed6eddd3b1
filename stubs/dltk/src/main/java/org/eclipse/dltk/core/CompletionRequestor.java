package org.eclipse.dltk.core;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public abstract class CompletionRequestor {
	public abstract void accept(CompletionProposal proposal);
}
