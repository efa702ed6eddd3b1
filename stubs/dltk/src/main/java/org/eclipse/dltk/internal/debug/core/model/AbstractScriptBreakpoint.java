package org.eclipse.dltk.internal.debug.core.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.dltk.dbgp.IDbgpSession;
import org.eclipse.dltk.debug.core.model.IScriptBreakpoint;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public abstract class AbstractScriptBreakpoint extends org.eclipse.debug.core.model.Breakpoint implements IScriptBreakpoint {
	/** The ids that the engines of the sessions gave this breakpoint. */
	private final Map<IDbgpSession, String> ids = new ConcurrentHashMap<IDbgpSession, String>();

	protected AbstractScriptBreakpoint() {
	}

	public String getModelIdentifier() {
		IMarker marker = getMarker();
		return marker == null ? null : marker.getAttribute(ID, null);
	}

	/** Puts the model id (under the debug core's key, read back at start) and the enablement among the marker attributes. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected void addScriptBreakpointAttributes(Map attributes, String debugModelId, boolean enabled) {
		attributes.put(ID, debugModelId);
		attributes.put(ENABLED, Boolean.valueOf(enabled));
	}

	/** Adds the breakpoint to the breakpoint manager when asked to (and not yet there). */
	protected void register(boolean add) throws CoreException {
		if (add) {
			DebugPlugin.getDefault().getBreakpointManager().addBreakpoint(this);
		} else {
			setRegistered(false);
		}
	}

	protected ISchedulingRule getMarkerRule() {
		return ResourcesPlugin.getWorkspace().getRoot();
	}

	public String getId(IDbgpSession session) {
		return ids.get(session);
	}

	public void setId(IDbgpSession session, String id) {
		if (id == null) {
			ids.remove(session);
		} else {
			ids.put(session, id);
		}
	}

	public String getExpression() throws CoreException {
		return ensureMarker().getAttribute(EXPRESSION, null);
	}

	public void setExpression(String expression) throws CoreException {
		setAttribute(EXPRESSION, expression);
	}

	public boolean getExpressionState() throws CoreException {
		return ensureMarker().getAttribute(EXPRESSION_STATE, false);
	}

	public void setExpressionState(boolean state) throws CoreException {
		setAttribute(EXPRESSION_STATE, state);
	}

	public String[] getUpdatableAttributes() {
		return new String[] { ENABLED, EXPRESSION, EXPRESSION_STATE };
	}
}
