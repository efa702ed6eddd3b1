/*
 * Keeps X3 conditional breakpoints in step with every DBGp session of a debug target and leaves
 * other script breakpoints to the inherited manager. initializeSession registers a session once
 * and pushes each existing X3 conditional breakpoint of the target's model to it. The breakpoint
 * listener methods then copy later adds, removals and edits into every registered session. Edits
 * are graded by hasBreakpointChanges and classifyBreakpointChange into no action, an in-place
 * update on the engine, or a remove followed by a fresh add.
 */
package com.zenvonor.x3.xdt.dltk.internal.debug.core.model;

import com.zenvonor.x3.xdt.dltk.debug.core.model.IX3ConditionalBreakpoint;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.dltk.core.DLTKCore;
import org.eclipse.dltk.dbgp.IDbgpSession;
import org.eclipse.dltk.dbgp.breakpoints.DbgpBreakpointConfig;
import org.eclipse.dltk.dbgp.commands.IDbgpCoreCommands;
import org.eclipse.dltk.dbgp.exceptions.DbgpException;
import org.eclipse.dltk.debug.core.DLTKDebugPlugin;
import org.eclipse.dltk.debug.core.DebugOption;
import org.eclipse.dltk.debug.core.model.IScriptBreakpoint;
import org.eclipse.dltk.debug.core.model.IScriptBreakpointPathMapper;
import org.eclipse.dltk.debug.core.model.IScriptDebugTarget;
import org.eclipse.dltk.internal.debug.core.model.Messages;
import org.eclipse.dltk.internal.debug.core.model.ScriptBreakpointManager;
import org.eclipse.dltk.internal.debug.core.model.ScriptBreakpointUtils;
import org.eclipse.osgi.util.NLS;

public class X3BreakpointManager extends ScriptBreakpointManager {

	/**
	 * Kept so that classifyBreakpointChange can read the target's debug options.
	 */
	private final IScriptDebugTarget target;

	/**
	 * Grades returned by hasBreakpointChanges: NO_CHANGES sends nothing, MINOR_CHANGE sends
	 * updateBreakpoint for the existing id, and MAJOR_CHANGE removes the breakpoint and adds it
	 * again.
	 */
	private static final int NO_CHANGES = 0;
	private static final int MINOR_CHANGE = 1;
	private static final int MAJOR_CHANGE = 2;

	private static final IDbgpSession[] NO_SESSIONS = new IDbgpSession[0];
	/**
	 * Replaced by addSession and never changed in place, so a caller of getSessions can loop over
	 * the returned array without holding the lock.
	 */
	private IDbgpSession[] sessions;

	public X3BreakpointManager(IScriptDebugTarget target, IScriptBreakpointPathMapper pathMapper) {
		super(target, pathMapper);
		this.target = target;
		this.sessions = NO_SESSIONS;
	}

	synchronized IDbgpSession[] getSessions() {
		return sessions;
	}

	/**
	 * Returns false and changes nothing when an equal session is already registered; otherwise it
	 * appends the session to a new array one longer. Example: with two sessions registered, a
	 * third distinct session gives a three-element array and true.
	 */
	private synchronized boolean addSession(IDbgpSession session) {
		for (int i = 0; i < this.sessions.length; i++) {
			if (session.equals(this.sessions[i])) {
				return false;
			}
		}
		IDbgpSession[] temp = new IDbgpSession[this.sessions.length + 1];
		System.arraycopy(this.sessions, 0, temp, 0, this.sessions.length);
		temp[this.sessions.length] = session;
		this.sessions = temp;
		return true;
	}

	/*
	 * Initialize session breakpoints
	 */
	public void initializeSession(IDbgpSession session, IScriptDebugTarget target, IProgressMonitor monitor) {

		// A session that is already known returns here, so initialising the same session twice
		// does not send its breakpoints again.
		if (!addSession(session)) {
			return;
		}

		// Uses the target passed in, not the field, to select breakpoints by model identifier.
		IBreakpoint[] breakpoints = getBreakpointManager().getBreakpoints(target.getModelIdentifier());

		monitor.beginTask("", breakpoints.length); //$NON-NLS-1$
		for (int i = 0; i < breakpoints.length; i++) {
			// Failures are caught per breakpoint, so a bad breakpoint is logged, the rest are
			// still sent, and the monitor still advances by one.
			try {
				IBreakpoint breakpoint = breakpoints[i];
				if (breakpoint instanceof IX3ConditionalBreakpoint) {
					addBreakpoint(session, (IX3ConditionalBreakpoint) breakpoint);
				}
			} catch (Exception e) {
				DLTKDebugPlugin.logWarning(NLS.bind(Messages.ErrorSetupDeferredBreakpoints, e.getMessage()), e);
				if (DLTKCore.DEBUG) {
					e.printStackTrace();
				}
			}
			monitor.worked(1);
		}
		monitor.done();
	}

	/*
	 * methods to call remote breakpoint operations
	 */
	protected void addBreakpoint(IDbgpSession session, IScriptBreakpoint breakpoint)
			throws CoreException, DbgpException {

		if (breakpoint instanceof IX3ConditionalBreakpoint) {
			final IDbgpCoreCommands commands = session.getCoreCommands();
			final DbgpBreakpointConfig config = createBreakpointConfig(breakpoint);

			// The id the engine returns is stored on the breakpoint per session, which is how
			// changeBreakpoint finds it later.
			final String id = commands.setConditionalBreakpoint(null, config);
			breakpoint.setId(session, id);
		} else {
			super.addBreakpoint(session, breakpoint);
		}
	}

	protected void changeBreakpoint(IDbgpSession session, IScriptBreakpoint breakpoint)
			throws CoreException, DbgpException {

		if (breakpoint instanceof IX3ConditionalBreakpoint) {
			final String id = breakpoint.getId(session);
			// A null id means the breakpoint was never set in this session, so there is nothing to
			// update.
			if (id != null) {
				final IDbgpCoreCommands commands = session.getCoreCommands();
				final DbgpBreakpointConfig config = createBreakpointConfig(breakpoint);
				commands.updateBreakpoint(id, config);
			}
		} else {
			super.changeBreakpoint(session, breakpoint);
		}
	}

	/*
	 * IBreakpointListener methods. Used to add/remove/change breakpoints
	 * in active sessions
	 */
	public void breakpointAdded(IBreakpoint breakpoint) {
		if (!supportsBreakpoint(breakpoint)) {
			return;
		}

		try {
			// Snapshot of the sessions at this moment; a session registered afterwards gets the
			// breakpoint through initializeSession.
			IDbgpSession[] sessions = getSessions();
			for (int i = 0; i < sessions.length; i++) {
				if (breakpoint instanceof IX3ConditionalBreakpoint) {
					addBreakpoint(sessions[i], (IScriptBreakpoint) breakpoint);
				}
			}
		} catch (Exception e) {
			DLTKDebugPlugin.log(e);
		}
	}

	public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta) {
		if (!supportsBreakpoint(breakpoint)) {
			return;
		}

		try {
			IDbgpSession[] sessions = getSessions();
			if (breakpoint instanceof IX3ConditionalBreakpoint) {
				for (int i = 0; i < sessions.length; i++) {
					removeBreakpoint(sessions[i], (IScriptBreakpoint) breakpoint);
				}
			} 
		} catch (Exception e) {
			DLTKDebugPlugin.log(e);
		}
	}

	public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta) {
		if (!supportsBreakpoint(breakpoint)) {
			return;
		}

		try {
			if (breakpoint instanceof IX3ConditionalBreakpoint) {
				final IScriptBreakpoint sbp = (IScriptBreakpoint) breakpoint;
				// Without a delta there are no old values to compare, so the change is treated as
				// major.
				final int changes = delta != null ? hasBreakpointChanges(delta, sbp) : MAJOR_CHANGE;
				if (changes != NO_CHANGES) {
					final IDbgpSession[] sessions = getSessions();
					// Major changes re-create the breakpoint in each session instead of patching
					// it.
					if (changes == MAJOR_CHANGE) {
						for (int i = 0; i < sessions.length; i++) {
							removeBreakpoint(sessions[i], sbp);
							addBreakpoint(sessions[i], sbp);
						}
					} else {
						for (int i = 0; i < sessions.length; i++) {
							changeBreakpoint(sessions[i], sbp);
						}
					}
				}
			} 
		} catch (Exception e) {
			DLTKDebugPlugin.log(e);
		}
	}

	private int hasBreakpointChanges(IMarkerDelta delta, IScriptBreakpoint breakpoint) {

		// Only the attributes the breakpoint declares as updatable are compared, and the first one
		// that differs decides the grade.
		String[] attrs = breakpoint.getUpdatableAttributes();
		try {
			final IMarker marker = delta.getMarker();
			for (int i = 0; i < attrs.length; i++) {
				String attr = attrs[i];
				Object oldValue = delta.getAttribute(attr);
				Object newValue = marker.getAttribute(attr);
				// Catches an attribute that was added or removed; the next branch catches one
				// whose value changed. Example: enabled going from true to false fails this test
				// but passes the next one.
				if (oldValue != null ^ newValue != null) {
					return classifyBreakpointChange(delta, breakpoint, attr);
				} else if (oldValue != null && newValue != null && !oldValue.equals(newValue)) {
					return classifyBreakpointChange(delta, breakpoint, attr);
				}
			}
		} catch (CoreException e) {
			// A failure while reading the marker is logged and reported as no change, so the
			// sessions are left as they are.
			DLTKDebugPlugin.log(e);
		}

		return NO_CHANGES;
	}

	private int classifyBreakpointChange(IMarkerDelta delta, IScriptBreakpoint breakpoint, String attr) throws CoreException {

		final boolean conditional = ScriptBreakpointUtils.isConditional(breakpoint);

		/*
		 * An expression change is handled as remove-add.
		 */
		if (conditional && "org.eclipse.dltk.debug.expression".equals(attr)) {
			return MAJOR_CHANGE;
		}

		/*
		 * Check if expression has been enabled/disabled.
		 */
		final boolean oldExprState = delta.getAttribute("org.eclipse.dltk.debug.expression.state", false);
		final String oldExpr = delta.getAttribute("org.eclipse.dltk.debug.expression", null);
		// Compares whether the breakpoint was conditional before the edit with whether it is now,
		// because turning the condition on or off needs a fresh breakpoint. Example: old state
		// false with a breakpoint that is conditional now gives false != true, so MAJOR_CHANGE.
		if (ScriptBreakpointUtils.isConditional(oldExprState, oldExpr) != conditional) {
			return MAJOR_CHANGE;
		}

		// A moved line is updated in place only when the target's options allow it; otherwise the
		// breakpoint is re-created.
		if ("lineNumber".equals(attr) && !target
				.getOptions().get(DebugOption.DBGP_BREAKPOINT_UPDATE_LINE_NUMBER)) {
			return MAJOR_CHANGE;
		}

		// Example: toggling enabled on a breakpoint whose condition is unchanged ends here and
		// leads to updateBreakpoint.
		return MINOR_CHANGE;
	}

}
