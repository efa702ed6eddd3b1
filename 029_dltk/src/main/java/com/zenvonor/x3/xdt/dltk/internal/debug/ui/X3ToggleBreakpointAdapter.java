/*
 * Toggles a line breakpoint of the X3 debug model in the file open in an editor. The target line
 * is the selection's first line, shifted from 0-based to 1-based. A breakpoint already on that
 * line of that resource is removed, and otherwise a new enabled one is created there. Both checks,
 * an editor with a resource and a text selection, guard the toggle, and spawnpoint toggling is
 * always refused.
 */
package com.zenvonor.x3.xdt.dltk.internal.debug.ui;

import com.zenvonor.x3.xdt.dltk.debug.X3DebugConstants;
import com.zenvonor.x3.xdt.dltk.internal.debug.ui.actions.IToggleSpawnpointsTarget;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.ILineBreakpoint;
import org.eclipse.dltk.debug.ui.breakpoints.ScriptToggleBreakpointAdapter;
import org.eclipse.dltk.internal.debug.core.model.ScriptLineBreakpoint;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Toggles the X3 line breakpoint of the selected line in an X3 editor: removes the breakpoint of
 * the X3 debug model on that line of the file, or adds one. X3 has no spawnpoints.
 */
public class X3ToggleBreakpointAdapter extends ScriptToggleBreakpointAdapter implements IToggleSpawnpointsTarget {

	/**
	 * Applies the same two checks that toggleLineBreakpoints returns early on, so the toggle is
	 * offered only where it can act.
	 */
	public boolean canToggleLineBreakpoints(IWorkbenchPart part, ISelection selection) {
		return getResource(part) != null && selection instanceof ITextSelection;
	}

	public void toggleLineBreakpoints(IWorkbenchPart part, ISelection selection) throws CoreException {
		IResource resource = getResource(part);
		if (resource == null || !(selection instanceof ITextSelection)) {
			return;
		}
		// Text selections count lines from 0, breakpoint markers from 1.
		int lineNumber = ((ITextSelection) selection).getStartLine() + 1;
		IBreakpoint existing = findLineBreakpoint(resource, lineNumber);
		if (existing != null) {
			// The true also deletes the breakpoint's marker from the resource.
			DebugPlugin.getDefault().getBreakpointManager().removeBreakpoint(existing, true);
		} else {
			// The object is not kept; creating it with the final true is what adds the breakpoint.
			new ScriptLineBreakpoint(X3DebugConstants.DEBUG_MODEL_ID, resource, lineNumber, true);
		}
	}

	public boolean canToggleSpawnpoints(IWorkbenchPart part, ITextSelection selection) {
		return false;
	}

	/**
	 * Reached only by callers that skip canToggleSpawnpoints, which is always false.
	 */
	public void toggleSpawnpoints(IWorkbenchPart part, ITextSelection selection) throws CoreException {
		throw new CoreException(new Status(IStatus.ERROR, X3DebugUIPlugin.PLUGIN_ID, "X3 has no spawnpoints"));
	}

	/**
	 * Scans only the X3 model's breakpoints and returns the first that sits on this resource and
	 * line; breakpoints without a marker are skipped, and null means none matched.
	 */
	private static IBreakpoint findLineBreakpoint(IResource resource, int lineNumber) throws CoreException {
		for (IBreakpoint breakpoint : DebugPlugin.getDefault().getBreakpointManager()
				.getBreakpoints(X3DebugConstants.DEBUG_MODEL_ID)) {
			if (breakpoint instanceof ILineBreakpoint && breakpoint.getMarker() != null
					&& resource.equals(breakpoint.getMarker().getResource())
					&& ((ILineBreakpoint) breakpoint).getLineNumber() == lineNumber) {
				return breakpoint;
			}
		}
		return null;
	}

	/**
	 * Gives null for views and for editor inputs that don't adapt to a workspace resource.
	 */
	private static IResource getResource(IWorkbenchPart part) {
		if (part instanceof IEditorPart) {
			return ((IEditorPart) part).getEditorInput().getAdapter(IResource.class);
		}
		return null;
	}
}
