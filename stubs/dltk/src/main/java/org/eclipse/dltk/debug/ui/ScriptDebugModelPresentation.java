/*
 * Gives text for breakpoints, variables, stack frames, threads and targets, and value details
 * formatted by the value's script type. Unlike the DLTK class, which also supplies images for
 * threads, frames and variables, this stub gives an image only for breakpoints, and
 * getBreakpointImage returns null.
 */
package org.eclipse.dltk.debug.ui;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.ui.IValueDetailListener;
import org.eclipse.dltk.debug.core.model.IScriptBreakpoint;
import org.eclipse.dltk.debug.core.model.IScriptValue;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.part.FileEditorInput;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public abstract class ScriptDebugModelPresentation extends org.eclipse.jface.viewers.LabelProvider
		implements org.eclipse.debug.ui.IDebugModelPresentation {
	public abstract String getEditorId(IEditorInput input, Object element);

	/** The file of the breakpoint's marker, of a file, or none. */
	public IEditorInput getEditorInput(Object element) {
		if (element instanceof IFile) {
			return new FileEditorInput((IFile) element);
		}
		if (element instanceof IBreakpoint) {
			IMarker marker = ((IBreakpoint) element).getMarker();
			if (marker != null && marker.getResource() instanceof IFile) {
				return new FileEditorInput((IFile) marker.getResource());
			}
		}
		return null;
	}

	public void setAttribute(String attribute, Object value) {
	}

	protected String getBreakpointText(IScriptBreakpoint breakpoint) {
		IMarker marker = breakpoint.getMarker();
		if (marker == null) {
			return "breakpoint";
		}
		int line = marker.getAttribute(IMarker.LINE_NUMBER, -1);
		return marker.getResource().getName() + (line > 0 ? " [line: " + line + "]" : "");
	}

	protected Image getBreakpointImage(IScriptBreakpoint breakpoint) {
		return null;
	}

	public String getText(Object element) {
		try {
			if (element instanceof IScriptBreakpoint) {
				return getBreakpointText((IScriptBreakpoint) element);
			}
			if (element instanceof IVariable) {
				IVariable variable = (IVariable) element;
				return variable.getName() + " = " + variable.getValue().getValueString();
			}
			if (element instanceof IStackFrame) {
				return ((IStackFrame) element).getName();
			}
			if (element instanceof IThread) {
				return ((IThread) element).getName();
			}
			if (element instanceof IDebugTarget) {
				return ((IDebugTarget) element).getName();
			}
		} catch (DebugException e) {
			return e.getMessage();
		}
		return super.getText(element);
	}

	public Image getImage(Object element) {
		if (element instanceof IScriptBreakpoint) {
			return getBreakpointImage((IScriptBreakpoint) element);
		}
		return null;
	}

	/** The detail text of the value, as its type formats it. */
	public void computeDetail(IValue value, IValueDetailListener listener) {
		String detail;
		try {
			detail = value instanceof IScriptValue ? ((IScriptValue) value).getType().formatDetails((IScriptValue) value)
					: value.getValueString();
		} catch (DebugException e) {
			detail = e.getMessage();
		}
		listener.detailComputed(value, detail);
	}
}
