/*
 * Launches X3 project scripts through a debugging engine runner. launch first checks the main
 * script name, then calls internalLaunch only when the configuration is a workspace file or a
 * local one; in any other case it returns without launching or reporting anything. internalLaunch
 * builds the interpreter config, gets a runner and passes both to runRunner, checking for
 * cancellation between steps and reporting against ten progress units. CoreException,
 * AssertionFailedException and IllegalArgumentException from these steps go to tryHandleStatus
 * instead of being thrown.
 */
package com.zenvonor.x3.xdt.dltk.launching;

import com.zenvonor.x3.xdt.dltk.internal.launching.X3DebuggingEngineRunner;

import java.text.MessageFormat;

import org.eclipse.core.resources.IFile;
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

public class X3ProjectLaunchConfigurationDelegate extends AbstractScriptLaunchConfigurationDelegate {

	public String getLanguageId() {
		return "com.zenvonor.x3.xdt.ui.x3nature";
	}

	public IInterpreterRunner getInterpreterRunner(ILaunchConfiguration configuration, String mode) throws CoreException {
		// Every call returns a new runner built with a null install; the configuration and mode
		// are not consulted.
		return new X3DebuggingEngineRunner(null);
	}

	/*
	 * @see org.eclipse.debug.core.model.ILaunchConfigurationDelegate#launch(org.eclipse.debug.core.ILaunchConfiguration, java.lang.String, org.eclipse.debug.core.ILaunch,
	 * org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException {
		// Anything this throws propagates from launch untouched, because it runs outside the try
		// block in internalLaunch.
		verifyMainScriptName(configuration);
		final IFile file = configuration.getFile();
		// A configuration kept as a workspace file has one; a local one (kept outside the
		// workspace, or never saved) has none and launches the same way.
		if (file != null || configuration.isLocal()) {
			internalLaunch(configuration, mode, launch, monitor);
		}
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
			// from failing on null.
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
			// No config means nothing to run, so the monitor is marked cancelled and the method
			// returns; the finally block still calls done().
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
			// runRunner's progress is scaled onto seven of the parent's ten units.
			SubProgressMonitor runnerMonitor = new SubProgressMonitor(monitor, 7);
			runRunner(configuration, runner, interpreterConfig, launch, runnerMonitor);
 		} catch (CoreException e) {
 			this.tryHandleStatus(e, this);
  		} catch (AssertionFailedException e) {
  			// Non-Core failures are wrapped in an ERROR status with code 100 under the DLTK
  			// launching id, so tryHandleStatus only ever receives CoreException.
  			this.tryHandleStatus(new CoreException(new Status(IStatus.ERROR, "org.eclipse.dltk.launching", 100, e.getMessage(), e)), this);
 		} catch (IllegalArgumentException e) {
 			this.tryHandleStatus(new CoreException(new Status(IStatus.ERROR, "org.eclipse.dltk.launching", 100, e.getMessage(), e)), this);
		} finally  {
			// Runs on every exit, including each early return on cancellation.
			monitor.done();
		}
	}

	/**
	 * Returns the same nature id as getLanguageId for any configuration.
	 */
	@Override
	protected String getNatureId(ILaunchConfiguration configuration) throws CoreException {
		return "com.zenvonor.x3.xdt.ui.x3nature";
	}
}
