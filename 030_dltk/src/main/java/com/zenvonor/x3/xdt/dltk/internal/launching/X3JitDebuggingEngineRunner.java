package com.zenvonor.x3.xdt.dltk.internal.launching;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.dltk.internal.launching.InterpreterMessages;
import org.eclipse.dltk.launching.IInterpreterInstall;
import org.eclipse.dltk.launching.InterpreterConfig;

/**
 * Runner of the just-in-time debug launches: the X3 engine has already opened its DBGP session
 * (the JIT session acceptor launched the configuration for it), so nothing is started and no
 * acceptor is registered; the runner only gives the launch its X3 debug target, to which the
 * acceptor then hands the session.
 */
public class X3JitDebuggingEngineRunner extends X3BaseDebuggingEngineRunner {

	public X3JitDebuggingEngineRunner(IInterpreterInstall install) {
		super(install);
	}

	@Override
	public void run(InterpreterConfig config, ILaunch launch, IProgressMonitor monitor) throws CoreException {
		// A null monitor is replaced so the steps below need no null checks.
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		monitor.beginTask(InterpreterMessages.DebuggingEngineRunner_launching, 1);
		try {
			// A cancelled launch returns without a target and is not terminated here.
			if (monitor.isCanceled()) {
				return;
			}
			initializeLaunch(launch, config, createPreferencesLookupDelegate(launch));
			monitor.worked(1);
		} catch (CoreException e) {
			// A launch without a target can't take the session: it ends here.
			launch.terminate();
			throw e;
		} finally {
			// Runs on every path, including cancel and failure.
			monitor.done();
		}
	}
}
