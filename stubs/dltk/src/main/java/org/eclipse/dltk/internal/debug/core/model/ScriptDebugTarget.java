/*
 * A debug target whose threads are the engine sessions that connect under its session id. It
 * passes only line breakpoint events on to its breakpoint manager, unlike DLTK, which passes on
 * every breakpoint of its model.
 */
package org.eclipse.dltk.internal.debug.core.model;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.ILineBreakpoint;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.dltk.dbgp.IDbgpSession;
import org.eclipse.dltk.dbgp.IDbgpThreadAcceptor;
import org.eclipse.dltk.debug.core.DLTKDebugPlugin;
import org.eclipse.dltk.debug.core.IDbgpService;
import org.eclipse.dltk.debug.core.IDebugOptions;
import org.eclipse.dltk.debug.core.model.DefaultDebugOptions;
import org.eclipse.dltk.debug.core.model.IScriptBreakpoint;
import org.eclipse.dltk.debug.core.model.IScriptBreakpointPathMapper;
import org.eclipse.dltk.debug.core.model.IScriptDebugTarget;
import org.eclipse.dltk.debug.core.model.IScriptDebugTargetListener;
import org.eclipse.dltk.debug.core.model.IScriptDebugThreadConfigurator;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class ScriptDebugTarget extends org.eclipse.debug.core.model.DebugElement implements IScriptDebugTarget {
	private final String modelId;
	private final IDbgpService dbgpService;
	private final String sessionId;
	private final ILaunch launch;
	private IProcess process;
	private IDebugOptions options;
	private IScriptDebugThreadConfigurator threadConfigurator;
	private final List<ScriptThread> threads = new CopyOnWriteArrayList<ScriptThread>();
	private final List<IScriptDebugTargetListener> listeners = new CopyOnWriteArrayList<IScriptDebugTargetListener>();
	private volatile boolean terminated;
	/** Sends the line breakpoints of the model to the sessions. */
	private final ScriptBreakpointManager breakpointManager;
	/** The preference keys that show the local (context 0), global (1) and class (2) variables. */
	public static final String[] SHOW_SCOPE_KEYS = { "dbgp_show_scope_local", "dbgp_show_scope_global", "dbgp_show_scope_class" };
	/** The node of the preferences that hold them, given by the runner. */
	private String preferenceQualifier;

	/** Each session that connects for this target becomes one of its threads. */
	private final IDbgpThreadAcceptor acceptor = new IDbgpThreadAcceptor() {
		public void acceptDbgpThread(IDbgpSession session, IProgressMonitor monitor) {
			ScriptThread thread = new ScriptThread(ScriptDebugTarget.this, session);
			threads.add(thread);
			if (threads.size() == 1) {
				for (IScriptDebugTargetListener listener : listeners) {
					listener.targetInitialized();
				}
			}
			if (threadConfigurator != null) {
				threadConfigurator.configureThread(new org.eclipse.dltk.internal.debug.core.model.operations.DbgpDebugger(session), thread);
				threadConfigurator.initializeBreakpoints(thread, monitor);
			}
			initializeBreakpoints(session);
			thread.fireCreationEvent();
			thread.start();
		}
	};

	public ScriptDebugTarget(String modelId, IDbgpService dbgpService, String sessionId, ILaunch launch, IProcess process) {
		this(modelId, dbgpService, sessionId, launch, process, new DefaultDebugOptions());
	}

	public ScriptDebugTarget(String modelId, IDbgpService dbgpService, String sessionId, ILaunch launch, IProcess process,
			IDebugOptions options) {
		super(null);
		this.modelId = modelId;
		this.dbgpService = dbgpService;
		this.sessionId = sessionId;
		this.launch = launch;
		this.process = process;
		this.options = options;
		if (dbgpService != null) {
			dbgpService.registerAcceptor(sessionId, acceptor);
		}
		this.breakpointManager = new ScriptBreakpointManager(this, createPathMapper());
		DebugPlugin.getDefault().getBreakpointManager().addBreakpointListener(this);
	}

	/** Sends the model's line breakpoints to a new session; one that fails is logged and skipped. */
	private void initializeBreakpoints(IDbgpSession session) {
		try {
			for (IBreakpoint breakpoint : DebugPlugin.getDefault().getBreakpointManager().getBreakpoints(modelId)) {
				if (breakpoint instanceof ILineBreakpoint) {
					try {
						breakpointManager.addBreakpoint(session, (IScriptBreakpoint) breakpoint);
					} catch (Exception e) {
						DLTKDebugPlugin.log(e);
					}
				}
			}
		} catch (IllegalStateException e) {
			DLTKDebugPlugin.log(e); // no workspace holds breakpoints
		}
	}

	/** The URI that the engine knows for a file of the workspace: here the file's own. */
	protected IScriptBreakpointPathMapper createPathMapper() {
		// Maps each URI to itself, so the engine always gets the workspace file's own location,
		// unlike DLTK, whose mapper can translate paths for an engine that sees other ones.
		return uri -> uri;
	}

	public IDbgpThreadAcceptor getDbgpThreadAcceptor() {
		return acceptor;
	}

	public void setScriptDebugThreadConfigurator(IScriptDebugThreadConfigurator configurator) {
		this.threadConfigurator = configurator;
	}

	public void setProcess(IProcess process) {
		this.process = process;
	}

	public void addListener(IScriptDebugTargetListener listener) {
		listeners.add(listener);
	}

	public void removeListener(IScriptDebugTargetListener listener) {
		listeners.remove(listener);
	}

	void threadTerminated(ScriptThread thread) {
		threads.remove(thread);
		if (threads.isEmpty() && process == null) {
			terminateTarget();
		}
	}

	public void setPreferenceQualifier(String qualifier) {
		this.preferenceQualifier = qualifier;
	}

	/** Whether the frames show the variables of a context, as the preferences say. */
	public boolean showsVariables(int contextId) {
		return Platform.getPreferencesService().getBoolean(preferenceQualifier, SHOW_SCOPE_KEYS[contextId], false, null);
	}

	/** Shows the variables of the frames of the model's targets again, as the preferences now say. */
	public static void refreshVariables(String modelId) {
		for (org.eclipse.debug.core.model.IDebugTarget target : DebugPlugin.getDefault().getLaunchManager().getDebugTargets()) {
			if (target instanceof ScriptDebugTarget && modelId.equals(target.getModelIdentifier())) {
				((ScriptDebugTarget) target).fireChangeEvent(DebugEvent.CONTENT);
			}
		}
	}

	public String getSessionId() {
		return sessionId;
	}

	public IDbgpSession[] getSessions() {
		List<IDbgpSession> sessions = new ArrayList<IDbgpSession>();
		for (ScriptThread thread : threads) {
			sessions.add(thread.getDbgpSession());
		}
		return sessions.toArray(new IDbgpSession[sessions.size()]);
	}

	public IDebugOptions getOptions() {
		return options;
	}

	public String getModelIdentifier() {
		return modelId;
	}

	public org.eclipse.debug.core.model.IDebugTarget getDebugTarget() {
		return this;
	}

	public ILaunch getLaunch() {
		return launch;
	}

	public IProcess getProcess() {
		return process;
	}

	public IThread[] getThreads() {
		return threads.toArray(new IThread[threads.size()]);
	}

	public boolean hasThreads() {
		return !threads.isEmpty();
	}

	public String getName() {
		return "Script debug target " + sessionId;
	}

	public boolean supportsBreakpoint(IBreakpoint breakpoint) {
		return modelId.equals(breakpoint.getModelIdentifier());
	}

	public boolean canTerminate() {
		return !terminated;
	}

	public boolean isTerminated() {
		return terminated;
	}

	public void terminate() throws DebugException {
		for (ScriptThread thread : threads) {
			thread.terminate();
		}
		if (process != null && process.canTerminate()) {
			process.terminate();
		}
		terminateTarget();
	}

	private void terminateTarget() {
		if (terminated) {
			return;
		}
		for (IScriptDebugTargetListener listener : listeners) {
			listener.targetTerminating();
		}
		terminated = true;
		DebugPlugin.getDefault().getBreakpointManager().removeBreakpointListener(this);
		if (dbgpService != null) {
			dbgpService.unregisterAcceptor(sessionId);
		}
		fireTerminateEvent();
	}

	public boolean canResume() {
		return threads.stream().anyMatch(ScriptThread::canResume);
	}

	public boolean canSuspend() {
		return threads.stream().anyMatch(ScriptThread::canSuspend);
	}

	public boolean isSuspended() {
		return !threads.isEmpty() && threads.stream().allMatch(ScriptThread::isSuspended);
	}

	public void resume() throws DebugException {
		for (ScriptThread thread : threads) {
			if (thread.canResume()) {
				thread.resume();
			}
		}
	}

	public void suspend() throws DebugException {
		for (ScriptThread thread : threads) {
			if (thread.canSuspend()) {
				thread.suspend();
			}
		}
	}

	public void breakpointAdded(IBreakpoint breakpoint) {
		if (breakpoint instanceof ILineBreakpoint) {
			breakpointManager.breakpointAdded(breakpoint);
		}
	}

	public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta) {
		if (breakpoint instanceof ILineBreakpoint) {
			breakpointManager.breakpointRemoved(breakpoint, delta);
		}
	}

	public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta) {
		if (breakpoint instanceof ILineBreakpoint) {
			breakpointManager.breakpointChanged(breakpoint, delta);
		}
	}

	public boolean canDisconnect() {
		return false;
	}

	public void disconnect() {
	}

	public boolean isDisconnected() {
		return false;
	}

	public boolean supportsStorageRetrieval() {
		return false;
	}

	public IMemoryBlock getMemoryBlock(long startAddress, long length) throws DebugException {
		throw new DebugException(new org.eclipse.core.runtime.Status(org.eclipse.core.runtime.IStatus.ERROR,
				org.eclipse.dltk.debug.core.DLTKDebugPlugin.PLUGIN_ID, "No memory blocks"));
	}

	void fireEvent(Object source, int kind, int detail) {
		fireEvent(new DebugEvent(source, kind, detail));
	}
}
