package org.eclipse.dltk.debug.ui.breakpoints;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public abstract class ScriptToggleBreakpointAdapter implements org.eclipse.debug.ui.actions.IToggleBreakpointsTarget {
	/** Method and watchpoint breakpoints are not supported by script languages here. */
	public void toggleMethodBreakpoints(IWorkbenchPart part, ISelection selection) {
	}

	public boolean canToggleMethodBreakpoints(IWorkbenchPart part, ISelection selection) {
		return false;
	}

	public void toggleWatchpoints(IWorkbenchPart part, ISelection selection) {
	}

	public boolean canToggleWatchpoints(IWorkbenchPart part, ISelection selection) {
		return false;
	}
}
