package org.eclipse.dltk.launching;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.dltk.internal.launching.LaunchConfigurationUtils;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
@SuppressWarnings("deprecation")
public abstract class AbstractScriptLaunchConfigurationDelegate extends org.eclipse.debug.core.model.LaunchConfigurationDelegate {
	public abstract String getLanguageId();

	/** The interpreter of the configuration's project (its nature's default one unless chosen), or null. */
	protected IInterpreterInstall getInterpreterInstall(ILaunchConfiguration configuration) throws CoreException {
		return ScriptRuntime.getInterpreterInstall(LaunchConfigurationUtils.getProject(configuration), getNatureId(configuration));
	}

	/** In debug mode, the runner of the debugging engine that the nature's selector picks; none otherwise. */
	public IInterpreterRunner getInterpreterRunner(ILaunchConfiguration configuration, String mode) throws CoreException {
		// Outside debug mode this stub gives no runner, so the launch runs nothing; DLTK takes the
		// interpreter install's runner.
		if (!ILaunchManager.DEBUG_MODE.equals(mode)) {
			return null;
		}
		IInterpreterRunnerFactory engine = DebuggingEngineManager.getSelectedEngine(LaunchConfigurationUtils.getProject(configuration),
				getNatureId(configuration));
		return engine == null ? null : engine.createRunner(getInterpreterInstall(configuration));
	}

	protected String getNatureId(ILaunchConfiguration configuration) throws CoreException {
		return getLanguageId();
	}

	/** Fails when the configuration names no main script. */
	protected void verifyMainScriptName(ILaunchConfiguration configuration) throws CoreException {
		if (configuration.getAttribute(ScriptLaunchConfigurationConstants.ATTR_MAIN_SCRIPT_NAME, "").isEmpty()) {
			throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.dltk.launching", "No main script"));
		}
	}

	/** The script, its project folder as working directory, and the arguments. */
	protected InterpreterConfig createInterpreterConfig(ILaunchConfiguration configuration, ILaunch launch) throws CoreException {
		IProject project = LaunchConfigurationUtils.getProject(configuration);
		String script = configuration.getAttribute(ScriptLaunchConfigurationConstants.ATTR_MAIN_SCRIPT_NAME, "");
		InterpreterConfig config = new InterpreterConfig(script.isEmpty() ? null : new Path(script),
				project == null || project.getLocation() == null ? null : project.getLocation());
		String args = configuration.getAttribute(ScriptLaunchConfigurationConstants.ATTR_SCRIPT_ARGUMENTS, "");
		if (!args.trim().isEmpty()) {
			config.addScriptArgs(args.trim().split("\\s+"));
		}
		return config;
	}

	protected void runRunner(ILaunchConfiguration configuration, IInterpreterRunner runner, InterpreterConfig config,
			ILaunch launch, IProgressMonitor monitor) throws CoreException {
		if (runner != null) {
			runner.run(config, launch, monitor);
		}
	}

	/** Passes the error to the status handler of the debug plug-in, or throws it. */
	protected void tryHandleStatus(CoreException e, Object source) throws CoreException {
		IStatusHandler handler = DebugPlugin.getDefault().getStatusHandler(e.getStatus());
		if (handler == null) {
			throw e;
		}
		handler.handleStatus(e.getStatus(), source);
	}

	public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor)
			throws CoreException {
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		InterpreterConfig config = createInterpreterConfig(configuration, launch);
		if (config == null) {
			return;
		}
		runRunner(configuration, getInterpreterRunner(configuration, mode), config, launch, new SubProgressMonitor(monitor, 1));
	}
}
