package org.eclipse.dltk.compiler.problem;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public interface IProblemReporter {
	/** Reports a syntax problem of the source between the two offsets. */
	void reportProblem(String message, int start, int end, int line);
}
