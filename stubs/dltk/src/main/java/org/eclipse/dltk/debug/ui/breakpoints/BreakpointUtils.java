package org.eclipse.dltk.debug.ui.breakpoints;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.dltk.core.DLTKLanguageManager;
import org.eclipse.dltk.core.IDLTKLanguageToolkit;
import org.eclipse.dltk.debug.core.model.IScriptBreakpoint;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class BreakpointUtils {
	/** The language of the project of the breakpoint's resource. */
	public static IDLTKLanguageToolkit getLanguageToolkit(IScriptBreakpoint breakpoint) throws CoreException {
		IMarker marker = breakpoint.getMarker();
		if (marker == null || marker.getResource().getProject() == null) {
			throw new CoreException(new org.eclipse.core.runtime.Status(org.eclipse.core.runtime.IStatus.ERROR,
					org.eclipse.dltk.debug.core.DLTKDebugPlugin.PLUGIN_ID, "The breakpoint has no resource"));
		}
		for (String nature : marker.getResource().getProject().getDescription().getNatureIds()) {
			IDLTKLanguageToolkit toolkit = DLTKLanguageManager.getLanguageToolkit(nature);
			if (toolkit != null) {
				return toolkit;
			}
		}
		throw new CoreException(new org.eclipse.core.runtime.Status(org.eclipse.core.runtime.IStatus.ERROR,
				org.eclipse.dltk.debug.core.DLTKDebugPlugin.PLUGIN_ID, "No script language for the breakpoint"));
	}
}
