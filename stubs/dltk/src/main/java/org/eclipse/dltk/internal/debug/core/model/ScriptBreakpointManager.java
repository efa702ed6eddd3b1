/*
 * Sends each breakpoint addition, change and removal to every session of the target. A breakpoint
 * that is not a line breakpoint goes to the engine as a bare conditional breakpoint, unlike DLTK,
 * which has its own engine commands for exception, watch and method breakpoints.
 */
package org.eclipse.dltk.internal.debug.core.model;

import java.net.URI;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointListener;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.IBreakpointManagerListener;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.ILineBreakpoint;
import org.eclipse.dltk.dbgp.IDbgpSession;
import org.eclipse.dltk.dbgp.breakpoints.DbgpBreakpointConfig;
import org.eclipse.dltk.dbgp.exceptions.DbgpException;
import org.eclipse.dltk.debug.core.model.IScriptBreakpoint;
import org.eclipse.dltk.debug.core.model.IScriptBreakpointPathMapper;
import org.eclipse.dltk.debug.core.model.IScriptDebugTarget;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class ScriptBreakpointManager implements IBreakpointListener, IBreakpointManagerListener {
	private final IScriptDebugTarget target;
	private final IScriptBreakpointPathMapper pathMapper;

	public ScriptBreakpointManager(IScriptDebugTarget target, IScriptBreakpointPathMapper pathMapper) {
		this.target = target;
		this.pathMapper = pathMapper;
	}

	protected static IBreakpointManager getBreakpointManager() {
		return DebugPlugin.getDefault().getBreakpointManager();
	}

	/** Breakpoints of the target's debug model. */
	public boolean supportsBreakpoint(IBreakpoint breakpoint) {
		return breakpoint instanceof IScriptBreakpoint && target.getModelIdentifier().equals(breakpoint.getModelIdentifier());
	}

	/** The engine's settings of the breakpoint: enablement, line, condition. */
	protected DbgpBreakpointConfig createBreakpointConfig(IScriptBreakpoint breakpoint) throws CoreException {
		int line = breakpoint instanceof ILineBreakpoint ? ((ILineBreakpoint) breakpoint).getLineNumber() : -1;
		String expression = ScriptBreakpointUtils.isConditional(breakpoint) ? breakpoint.getExpression() : null;
		return new DbgpBreakpointConfig(breakpoint.isEnabled(), line, expression);
	}

	/** A line breakpoint goes to the engine at the mapped file; others as conditions. */
	protected void addBreakpoint(IDbgpSession session, IScriptBreakpoint breakpoint) throws CoreException, DbgpException {
		DbgpBreakpointConfig config = createBreakpointConfig(breakpoint);
		IMarker marker = breakpoint.getMarker();
		String id;
		if (breakpoint instanceof ILineBreakpoint && marker != null && marker.getResource().getLocationURI() != null) {
			URI uri = pathMapper.map(marker.getResource().getLocationURI());
			id = session.getCoreCommands().setLineBreakpoint(uri, config.getLineNumber(), config);
		} else {
			id = session.getCoreCommands().setConditionalBreakpoint(null, config);
		}
		breakpoint.setId(session, id);
	}

	protected void changeBreakpoint(IDbgpSession session, IScriptBreakpoint breakpoint) throws CoreException, DbgpException {
		String id = breakpoint.getId(session);
		if (id != null) {
			session.getCoreCommands().updateBreakpoint(id, createBreakpointConfig(breakpoint));
		}
	}

	protected void removeBreakpoint(IDbgpSession session, IScriptBreakpoint breakpoint) throws CoreException, DbgpException {
		String id = breakpoint.getId(session);
		if (id != null) {
			session.getCoreCommands().removeBreakpoint(id);
			breakpoint.setId(session, null);
		}
	}

	private void each(IBreakpoint breakpoint, java.util.function.BiConsumer<IDbgpSession, IScriptBreakpoint> action) {
		if (!supportsBreakpoint(breakpoint)) {
			return;
		}
		for (IDbgpSession session : target.getSessions()) {
			action.accept(session, (IScriptBreakpoint) breakpoint);
		}
	}

	public void breakpointAdded(IBreakpoint breakpoint) {
		each(breakpoint, (session, bp) -> {
			try {
				addBreakpoint(session, bp);
			} catch (CoreException | DbgpException e) {
				org.eclipse.dltk.debug.core.DLTKDebugPlugin.log(e);
			}
		});
	}

	public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta) {
		each(breakpoint, (session, bp) -> {
			try {
				removeBreakpoint(session, bp);
			} catch (CoreException | DbgpException e) {
				org.eclipse.dltk.debug.core.DLTKDebugPlugin.log(e);
			}
		});
	}

	public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta) {
		each(breakpoint, (session, bp) -> {
			try {
				changeBreakpoint(session, bp);
			} catch (CoreException | DbgpException e) {
				org.eclipse.dltk.debug.core.DLTKDebugPlugin.log(e);
			}
		});
	}

	/** Breakpoints switched on or off as a whole: each is sent again with its state. */
	public void breakpointManagerEnablementChanged(boolean enabled) {
		// The enabled flag is not read: each breakpoint is sent again with its own enablement, so
		// switching all breakpoints off reaches no engine, unlike DLTK, where it does.
		for (IBreakpoint breakpoint : getBreakpointManager().getBreakpoints(target.getModelIdentifier())) {
			breakpointChanged(breakpoint, null);
		}
	}
}
