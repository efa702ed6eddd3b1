package org.eclipse.dltk.launching;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.dltk.core.PreferencesLookupDelegate;
import org.eclipse.dltk.debug.core.DLTKDebugPlugin;
import org.eclipse.dltk.debug.core.IDbgpService;
import org.eclipse.dltk.debug.core.model.IScriptDebugTarget;
import org.eclipse.dltk.debug.core.model.IScriptDebugThreadConfigurator;
import org.eclipse.dltk.internal.debug.core.model.ScriptDebugTarget;
import org.eclipse.dltk.internal.launching.LaunchConfigurationUtils;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public abstract class DebuggingEngineRunner extends AbstractInterpreterRunner {
	protected DebuggingEngineRunner(IInterpreterInstall install) {
		super(install);
	}

	public abstract String getDebugModelId();

	protected abstract String getDebugPreferenceQualifier();

	protected String getDebuggingEnginePreferenceQualifier() {
		return null;
	}

	protected String getLogFileNamePreferenceKey() {
		return null;
	}

	protected String getProcessType() {
		return "dbgpEngine";
	}

	/** Adds what the engine needs (session id, DBGP port) to the configuration. */
	protected InterpreterConfig addEngineConfig(InterpreterConfig config, PreferencesLookupDelegate delegate, ILaunch launch)
			throws CoreException {
		return config;
	}

	/** The id that the engine's sessions of this launch send (their ide key). */
	protected String getSessionId(ILaunchConfiguration configuration) throws CoreException {
		String id = configuration.getAttribute(ScriptLaunchConfigurationConstants.ATTR_DLTK_DBGP_SESSION_ID, "");
		return id.isEmpty() ? configuration.getName() : id;
	}

	protected IScriptDebugTarget createDebugTarget(ILaunch launch, IDbgpService dbgpService) throws CoreException {
		return new ScriptDebugTarget(getDebugModelId(), dbgpService, getSessionId(launch.getLaunchConfiguration()), launch, null);
	}

	protected IScriptDebugThreadConfigurator createThreadConfigurator(ILaunchConfiguration configuration) {
		return null;
	}

	protected PreferencesLookupDelegate createPreferencesLookupDelegate(ILaunch launch) {
		return new PreferencesLookupDelegate(LaunchConfigurationUtils.getProject(launch.getLaunchConfiguration()));
	}

	/** Makes the debug target of the launch and lets it wait for the engine's sessions. */
	protected void initializeLaunch(ILaunch launch, InterpreterConfig config, PreferencesLookupDelegate delegate)
			throws CoreException {
		IScriptDebugTarget target = createDebugTarget(launch, DLTKDebugPlugin.getDefault().getDbgpService());
		if (target instanceof ScriptDebugTarget) {
			((ScriptDebugTarget) target).setScriptDebugThreadConfigurator(createThreadConfigurator(launch.getLaunchConfiguration()));
			((ScriptDebugTarget) target).setPreferenceQualifier(getDebugPreferenceQualifier());
		}
		launch.addDebugTarget(target);
		addEngineConfig(config, delegate, launch);
	}

	/**
	 * Returns once started; DLTK's runner also waits for the engine to connect and fails the
	 * launch on timeout.
	 */
	public void run(InterpreterConfig config, ILaunch launch, IProgressMonitor monitor) throws CoreException {
		initializeLaunch(launch, config, createPreferencesLookupDelegate(launch));
		alterConfig(launch, config);
		rawRun(launch, config);
	}
}
