package org.eclipse.dltk.launching;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public abstract class AbstractRemoteLaunchConfigurationDelegate extends AbstractScriptLaunchConfigurationDelegate {
	/** The runner that waits for the remote engine. */
	protected abstract RemoteDebuggingEngineRunner getDebuggingRunner(IInterpreterInstall install);

	public IInterpreterRunner getInterpreterRunner(ILaunchConfiguration configuration, String mode) throws CoreException {
		RemoteDebuggingEngineRunner runner = getDebuggingRunner(getInterpreterInstall(configuration));
		runner.natureId = getNatureId(configuration);
		return runner;
	}
}
