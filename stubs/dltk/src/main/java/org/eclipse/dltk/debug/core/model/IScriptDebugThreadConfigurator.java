package org.eclipse.dltk.debug.core.model;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public interface IScriptDebugThreadConfigurator {
	/** Prepares a new thread of the target (features, breakpoints) before it runs. */
	void configureThread(org.eclipse.dltk.internal.debug.core.model.operations.DbgpDebugger engine,
			org.eclipse.dltk.internal.debug.core.model.ScriptThread thread);

	void initializeBreakpoints(IScriptThread thread, org.eclipse.core.runtime.IProgressMonitor monitor);
}
