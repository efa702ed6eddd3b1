/*
 * Launches X3 scripts through a JIT debugging engine runner, running its own sequence of steps in
 * place of the inherited launch. launch passes straight to internalLaunch. internalLaunch builds
 * the interpreter config, gets a runner from getInterpreterRunner and passes both to runRunner,
 * reporting progress against ten units and checking for cancellation between steps. CoreException,
 * AssertionFailedException and IllegalArgumentException from these steps are all routed to
 * tryHandleStatus, so launch does not throw them.
 */
package com.zenvonor.x3.xdt.dltk.launching;

import com.zenvonor.x3.xdt.dltk.internal.launching.X3JitDebuggingEngineRunner;

import java.text.MessageFormat;

import org.eclipse.core.runtime.AssertionFailedException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.dltk.launching.AbstractScriptLaunchConfigurationDelegate;
import org.eclipse.dltk.launching.IInterpreterRunner;
import org.eclipse.dltk.launching.InterpreterConfig;
import org.eclipse.dltk.launching.LaunchingMessages;

public class X3JitLaunchConfigurationDelegate extends AbstractScriptLaunchConfigurationDelegate {

	public String getLanguageId() {
		return "com.zenvonor.x3.xdt.ui.x3nature";
	}

	public IInterpreterRunner getInterpreterRunner(ILaunchConfiguration configuration, String mode) throws CoreException {
		// Every call returns a new runner built with a null install; the configuration and mode
		// are ignored.
		return new X3JitDebuggingEngineRunner(null);
	}

	
	public void launch(ILaunchConfiguration configuration, String mode,
			ILaunch launch, IProgressMonitor monitor) throws CoreException {
		internalLaunch(configuration, mode, launch, monitor);
	}
	
	/**
	 * Continues launch with the given info.
	 */
	private void internalLaunch(ILaunchConfiguration configuration,
			String mode, ILaunch launch, IProgressMonitor monitor)
			throws CoreException {
		launch.setAttribute("org.eclipse.debug.core.capture_output", null);
		try {
			// Replacing a null monitor keeps the later calls, and the done() in the finally block,
			// from dereferencing null.
			if (monitor == null) {
				monitor = new NullProgressMonitor();
			}

			// Ten units are planned, but only nine are reported: one after the config, one after
			// the runner, and seven through the sub-monitor.
			monitor.beginTask(MessageFormat.format(
					LaunchingMessages.AbstractScriptLaunchConfigurationDelegate_startingLaunchConfiguration, configuration.getName()), 10);
			if (monitor.isCanceled()) {
				return;
			}

			monitor.subTask(LaunchingMessages.AbstractScriptLaunchConfigurationDelegate_generatingInterpreterConfiguration);
			InterpreterConfig interpreterConfig = createInterpreterConfig(
					configuration, launch);
			// A null config leaves nothing to run, so the monitor is marked cancelled rather than
			// an error being raised.
			if (interpreterConfig == null) {
				monitor.setCanceled(true);
				return;
			}
			if (monitor.isCanceled()) {
				return;
			}
			monitor.worked(1);

			monitor.subTask(LaunchingMessages.AbstractScriptLaunchConfigurationDelegate_gettingInterpreterRunner);
			IInterpreterRunner runner = getInterpreterRunner(configuration, mode);
			if (monitor.isCanceled()) {
				return;
			}
			monitor.worked(1);

			monitor.subTask(LaunchingMessages.AbstractScriptLaunchConfigurationDelegate_executingRunner);
			// The sub-monitor scales runRunner's own progress onto seven of the parent's ten
			// units.
			SubProgressMonitor runnerMonitor = new SubProgressMonitor(monitor, 7);
			runRunner(configuration, runner, interpreterConfig, launch, runnerMonitor);
 		} catch (CoreException e) {
 			this.tryHandleStatus(e, this);
  		} catch (AssertionFailedException e) {
  			// Assertion and argument failures are wrapped in an ERROR status with code 100 under
  			// the DLTK launching id, so they take the same tryHandleStatus path as CoreException.
  			this.tryHandleStatus(new CoreException(new Status(IStatus.ERROR, "org.eclipse.dltk.launching", 100, e.getMessage(), e)), this);
 		} catch (IllegalArgumentException e) {
 			this.tryHandleStatus(new CoreException(new Status(IStatus.ERROR, "org.eclipse.dltk.launching", 100, e.getMessage(), e)), this);
		} finally  {
			// done() runs on every exit, including the early returns on cancellation.
			monitor.done();
		}
	}

	/**
	 * Returns the same nature id as getLanguageId, whatever the configuration.
	 */
	@Override
	protected String getNatureId(ILaunchConfiguration configuration) throws CoreException {
		return "com.zenvonor.x3.xdt.ui.x3nature";
	}
}
