package org.eclipse.dltk.internal.debug.core.model;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.dltk.dbgp.DbgpRequest;
import org.eclipse.dltk.dbgp.IDbgpSession;
import org.eclipse.dltk.dbgp.exceptions.DbgpException;
import org.eclipse.dltk.debug.core.model.IScriptThread;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class ScriptThread extends org.eclipse.debug.core.model.DebugElement implements IScriptThread {
	private final IDbgpSession session;
	private volatile boolean suspended;
	private volatile boolean stepping;
	private volatile boolean terminated;
	private IStackFrame[] frames = new IStackFrame[0];

	public ScriptThread(ScriptDebugTarget target, IDbgpSession session) {
		super(target);
		this.session = session;
		session.addTerminationListener((object, error) -> {
			terminated = true;
			suspended = false;
			fireTerminateEvent();
			target.threadTerminated(this);
		});
	}

	public String getModelIdentifier() {
		return getDebugTarget().getModelIdentifier();
	}

	public IDbgpSession getDbgpSession() {
		return session;
	}

	/** Lets the program run to its first break. */
	void start() {
		continuation("run", DebugEvent.CLIENT_REQUEST);
	}

	/** Runs the continuation command in the background; the answer tells where the program stopped. */
	private void continuation(final String command, final int detail) {
		suspended = false;
		frames = new IStackFrame[0];
		fireResumeEvent(detail);
		Thread runner = new Thread(() -> {
			try {
				Element response = session.getCommunicator().communicate(new DbgpRequest(command));
				String status = response.getAttribute("status");
				if ("break".equals(status)) {
					stepping = false;
					readStack();
					suspended = true;
					fireSuspendEvent(detail == DebugEvent.STEP_INTO || detail == DebugEvent.STEP_OVER
							|| detail == DebugEvent.STEP_RETURN ? DebugEvent.STEP_END : DebugEvent.BREAKPOINT);
				} else if ("stopping".equals(status) || "stopped".equals(status)) {
					session.requestTermination();
				}
			} catch (DbgpException e) {
				session.requestTermination();
			}
		}, "DBGP " + command);
		runner.setDaemon(true);
		runner.start();
	}

	private void readStack() throws DbgpException {
		Element response = session.getCommunicator().communicate(new DbgpRequest("stack_get"));
		NodeList stack = response.getElementsByTagName("stack");
		List<IStackFrame> list = new ArrayList<IStackFrame>();
		for (int i = 0; i < stack.getLength(); i++) {
			Element frame = (Element) stack.item(i);
			String filename = frame.getAttribute("filename");
			String line = frame.getAttribute("lineno");
			list.add(new ScriptStackFrame(this, Integer.parseInt(frame.getAttribute("level").isEmpty() ? "0" : frame.getAttribute("level")),
					frame.getAttribute("where"), filename.isEmpty() ? null : URI.create(filename),
					line.isEmpty() ? -1 : Integer.parseInt(line)));
		}
		frames = list.toArray(new IStackFrame[list.size()]);
	}

	public IStackFrame[] getStackFrames() {
		return frames;
	}

	public boolean hasStackFrames() {
		return suspended && frames.length > 0;
	}

	public int getPriority() {
		return 0;
	}

	public IStackFrame getTopStackFrame() {
		return frames.length == 0 ? null : frames[0];
	}

	public String getName() {
		return "Thread " + session.getInfo().getThreadId() + (suspended ? " (suspended)" : "");
	}

	/**
	 * Always empty in this stub, even when the thread stopped at a breakpoint, whereas the Eclipse
	 * IThread contract gives the breakpoints that suspended the thread.
	 */
	public IBreakpoint[] getBreakpoints() {
		return new IBreakpoint[0];
	}

	public boolean canResume() {
		return suspended && !terminated;
	}

	public boolean canSuspend() {
		return !suspended && !terminated;
	}

	public boolean isSuspended() {
		return suspended;
	}

	public void resume() {
		continuation("run", DebugEvent.CLIENT_REQUEST);
	}

	public void suspend() throws DebugException {
		try {
			session.getCommunicator().send(new DbgpRequest("break"));
		} catch (DbgpException e) {
			throw new DebugException(new org.eclipse.core.runtime.Status(org.eclipse.core.runtime.IStatus.ERROR,
					org.eclipse.dltk.debug.core.DLTKDebugPlugin.PLUGIN_ID, e.getMessage(), e));
		}
	}

	public boolean canStepInto() {
		return canResume();
	}

	public boolean canStepOver() {
		return canResume();
	}

	public boolean canStepReturn() {
		return canResume();
	}

	public boolean isStepping() {
		return stepping;
	}

	public void stepInto() {
		stepping = true;
		continuation("step_into", DebugEvent.STEP_INTO);
	}

	public void stepOver() {
		stepping = true;
		continuation("step_over", DebugEvent.STEP_OVER);
	}

	public void stepReturn() {
		stepping = true;
		continuation("step_out", DebugEvent.STEP_RETURN);
	}

	public boolean canTerminate() {
		return !terminated;
	}

	public boolean isTerminated() {
		return terminated;
	}

	public void terminate() {
		try {
			session.getCommunicator().send(new DbgpRequest("stop"));
		} catch (DbgpException e) {
			// the session ends anyway
		}
		session.requestTermination();
	}
}
