package org.eclipse.dltk.internal.debug.core.model;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.ILineBreakpoint;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins (their toggle breakpoint adapter); it holds only what
 * they use: a breakpoint on a line of a file, on the stand-in's line breakpoint marker.
 */
public class ScriptLineBreakpoint extends AbstractScriptBreakpoint implements ILineBreakpoint {
	public static final String MARKER_ID = "org.eclipse.dltk.debug.scriptLineBreakpointMarker";

	public ScriptLineBreakpoint() {
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public ScriptLineBreakpoint(String debugModelId, IResource resource, int lineNumber, boolean add) throws DebugException {
		final Map attributes = new HashMap();
		run(getMarkerRule(), monitor -> {
			setMarker(resource.createMarker(MARKER_ID));
			addScriptBreakpointAttributes(attributes, debugModelId, true);
			attributes.put(IMarker.LINE_NUMBER, Integer.valueOf(lineNumber));
			attributes.put(IMarker.MESSAGE, resource.getName() + " [line: " + lineNumber + "]");
			ensureMarker().setAttributes(attributes);
			register(add);
		});
	}

	public int getLineNumber() throws CoreException {
		return ensureMarker().getAttribute(IMarker.LINE_NUMBER, -1);
	}

	public int getCharStart() throws CoreException {
		return ensureMarker().getAttribute(IMarker.CHAR_START, -1);
	}

	public int getCharEnd() throws CoreException {
		return ensureMarker().getAttribute(IMarker.CHAR_END, -1);
	}
}
