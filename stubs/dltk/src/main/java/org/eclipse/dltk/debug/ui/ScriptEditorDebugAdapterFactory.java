package org.eclipse.dltk.debug.ui;

import org.eclipse.debug.ui.actions.IRunToLineTarget;
import org.eclipse.dltk.internal.debug.ui.ScriptRunToLineAdapter;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public abstract class ScriptEditorDebugAdapterFactory implements org.eclipse.core.runtime.IAdapterFactory {
	protected abstract org.eclipse.dltk.debug.ui.breakpoints.ScriptToggleBreakpointAdapter getBreakpointAdapter();

	/** Run to line, and breakpoint toggling by the language's adapter. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		if (adapterType == IRunToLineTarget.class) {
			return new ScriptRunToLineAdapter();
		}
		if (adapterType == org.eclipse.debug.ui.actions.IToggleBreakpointsTarget.class) {
			return getBreakpointAdapter();
		}
		return null;
	}

	@SuppressWarnings("rawtypes")
	public Class[] getAdapterList() {
		return new Class[] { IRunToLineTarget.class, org.eclipse.debug.ui.actions.IToggleBreakpointsTarget.class };
	}
}
