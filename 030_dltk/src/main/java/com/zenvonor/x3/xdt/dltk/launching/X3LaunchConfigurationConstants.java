/*
 * Adds the X3 launch configuration type id and the process type id to the inherited DLTK
 * constants; the private constructor prevents instantiation.
 */
package com.zenvonor.x3.xdt.dltk.launching;

import org.eclipse.dltk.launching.ScriptLaunchConfigurationConstants;

public final class X3LaunchConfigurationConstants extends
		ScriptLaunchConfigurationConstants {

	public static final String ID_X3_SCRIPT = "com.zenvonor.x3.xdt.dltk.launching.X3LaunchConfigurationType";//$NON-NLS-1$
	public static final String ID_X3_PROCESS_TYPE = "x3Interpreter"; //$NON-NLS-1$

	private X3LaunchConfigurationConstants() {
	}
}
