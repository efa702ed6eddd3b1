package org.eclipse.dltk.launching;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.dltk.dbgp.IDbgpSession;
import org.eclipse.dltk.internal.debug.core.model.ScriptDebugTarget;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class DebugSessionAcceptor implements org.eclipse.dltk.dbgp.IDbgpThreadAcceptor {
	private final ScriptDebugTarget target;
	private final IProgressMonitor monitor;

	public DebugSessionAcceptor(ScriptDebugTarget target, IProgressMonitor monitor) {
		this.target = target;
		this.monitor = monitor;
	}

	/** The session becomes a thread of the target. */
	public void acceptDbgpThread(IDbgpSession session, IProgressMonitor progressMonitor) {
		target.getDbgpThreadAcceptor().acceptDbgpThread(session, progressMonitor != null ? progressMonitor : monitor);
	}
}
