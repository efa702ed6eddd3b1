/*
 * Stands in as the debug target of a launch that has no process. It only ever changes state when
 * terminated, and that happens once. It reports no threads and no process, refuses every
 * breakpoint, and cannot suspend, resume or disconnect. The operations it does not support throw a
 * DebugException with the NOT_SUPPORTED code. Its name comes from the launch configuration when
 * there is one.
 */
package com.zenvonor.x3.xdt.dltk.internal.debug.core.model;

import com.zenvonor.x3.xdt.dltk.debug.X3DebugConstants;

import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.DebugElement;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IThread;

/**
 * Debug target given to an X3 run launch before any process exists: it has no threads and no
 * process, takes no breakpoints, and only stands for the launch until it is terminated (the
 * script itself runs on the X3 server through the run helper).
 */
public class X3FakeDebugTarget extends DebugElement implements IDebugTarget {

	private final ILaunch launch;
	/**
	 * Volatile because terminate and the state queries can run on different threads; once true it
	 * never goes back to false.
	 */
	private volatile boolean terminated;

	public X3FakeDebugTarget(ILaunch launch) {
		// The element has no separate target; getDebugTarget returns the object itself.
		super(null);
		this.launch = launch;
	}

	public String getModelIdentifier() {
		return X3DebugConstants.DEBUG_MODEL_ID;
	}

	public IDebugTarget getDebugTarget() {
		return this;
	}

	public ILaunch getLaunch() {
		return launch;
	}

	public IProcess getProcess() {
		return null;
	}

	public IThread[] getThreads() {
		return new IThread[0];
	}

	public boolean hasThreads() {
		return false;
	}

	public String getName() {
		// A launch without a configuration falls back to the name X3, which also appears in the
		// unsupported-operation messages.
		return launch.getLaunchConfiguration() == null ? "X3" : launch.getLaunchConfiguration().getName();
	}

	public boolean supportsBreakpoint(IBreakpoint breakpoint) {
		return false;
	}

	public boolean canTerminate() {
		// Termination is the only action offered, and only until it has happened.
		return !terminated;
	}

	public boolean isTerminated() {
		return terminated;
	}

	public void terminate() throws DebugException {
		// The check makes a second terminate a no-op, so listeners get exactly one terminate
		// event.
		if (!terminated) {
			terminated = true;
			fireTerminateEvent();
		}
	}

	public boolean canResume() {
		return false;
	}

	public boolean canSuspend() {
		return false;
	}

	public boolean isSuspended() {
		return false;
	}

	public void resume() throws DebugException {
		throw notSupported("resume");
	}

	public void suspend() throws DebugException {
		throw notSupported("suspend");
	}

	/**
	 * The three breakpoint listener methods do nothing, since supportsBreakpoint rejects every
	 * breakpoint.
	 */
	public void breakpointAdded(IBreakpoint breakpoint) {
	}

	public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta) {
	}

	public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta) {
	}

	public boolean canDisconnect() {
		return false;
	}

	public void disconnect() throws DebugException {
		throw notSupported("disconnect");
	}

	public boolean isDisconnected() {
		return false;
	}

	public boolean supportsStorageRetrieval() {
		return false;
	}

	public IMemoryBlock getMemoryBlock(long startAddress, long length) throws DebugException {
		throw notSupported("memory blocks");
	}

	/**
	 * Builds the exception but does not throw it; each caller throws it, so for example resume
	 * fails with "resume is not supported by" plus the launch name.
	 */
	private DebugException notSupported(String what) {
		return new DebugException(new Status(IStatus.ERROR, "com.zenvonor.x3.xdt.dltk.debug",
				DebugException.NOT_SUPPORTED, what + " is not supported by " + getName(), null));
	}
}
