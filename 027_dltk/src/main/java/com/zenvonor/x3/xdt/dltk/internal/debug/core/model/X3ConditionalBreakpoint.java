/*
 * A script breakpoint whose marker holds a condition expression, created and configured within a
 * single workspace operation.
 */
package com.zenvonor.x3.xdt.dltk.internal.debug.core.model;

import com.zenvonor.x3.xdt.dltk.debug.core.model.IX3ConditionalBreakpoint;

import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.dltk.internal.debug.core.model.AbstractScriptBreakpoint;

public class X3ConditionalBreakpoint extends AbstractScriptBreakpoint implements IX3ConditionalBreakpoint {

	private static final String X3_CONDITIONAL_BREAKPOINT = "com.zenvonor.x3.xdt.dltk.debug.x3ConditionalBreakpointMarker";
	/**
	 * Read by the breakpoint manager when a marker changes: edits to either of these attributes
	 * are graded, and edits to any other attribute are ignored.
	 */
	private static final String[] UPDATABLE_ATTRS = new String[] { 
		IBreakpoint.ENABLED, "org.eclipse.dltk.debug.expression" };

	public String[] getUpdatableAttributes() {
		return UPDATABLE_ATTRS;
	}

	public X3ConditionalBreakpoint() {
		super();
	}

	public X3ConditionalBreakpoint(final String debugModelId, final IResource resource, final String expression, 
			final boolean add, final Map attributes) throws DebugException {
		
		// Marker creation and setup run in one runnable under the marker rule, so the new marker
		// gets its attributes in the same operation. The caller's map is changed in place: the
		// script breakpoint attributes and the expression are added to it before it is written to
		// the marker.
		final IWorkspaceRunnable wr = new IWorkspaceRunnable() {
			public void run(IProgressMonitor monitor) throws CoreException {
				setMarker(resource.createMarker(X3ConditionalBreakpoint.X3_CONDITIONAL_BREAKPOINT));
				addScriptBreakpointAttributes(attributes, debugModelId, true);
				attributes.put("org.eclipse.dltk.debug.expression", expression);
				ensureMarker().setAttributes(attributes);
				// Marks the expression as active from the start.
				setExpressionState(true);
				register(add);
			}
		};
		run(getMarkerRule(), wr);

	}

}
