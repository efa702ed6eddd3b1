package com.zenvonor.x3.xdt.dltk.launching;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.dltk.launching.AbstractScriptLaunchConfigurationDelegate;
import org.eclipse.dltk.launching.IInterpreterRunner;

/**
 * Delegate of the X3 script launch configurations (X3LaunchConfigurationConstants.ID_X3_SCRIPT):
 * the script of the configuration runs or is debugged on the X3 server of its project by the
 * runner of the X3 debugging engine (in debug mode the one the X3 selector picks), which tells the
 * two modes apart itself.
 */
public class X3LaunchConfigurationDelegate extends AbstractScriptLaunchConfigurationDelegate {

	/**
	 * The nature id this delegate answers for.
	 */
	public String getLanguageId() {
		return "com.zenvonor.x3.xdt.ui.x3nature";
	}

	/** Debug: the runner of the engine that the X3 selector picks (the base asks it); run: the X3 engine's runner. */
	@Override
	public IInterpreterRunner getInterpreterRunner(ILaunchConfiguration configuration, String mode) throws CoreException {
		// In debug mode the base asks the X3 selector for the engine's runner. When it gives none,
		// the X3 engine's runner runs the script on the configuration's interpreter.
		IInterpreterRunner runner = super.getInterpreterRunner(configuration, mode);
		return runner != null ? runner : new X3DbgpDebuggerFactory().createRunner(getInterpreterInstall(configuration));
	}
}
