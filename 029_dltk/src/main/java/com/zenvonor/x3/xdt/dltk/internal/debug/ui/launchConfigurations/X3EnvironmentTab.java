package com.zenvonor.x3.xdt.dltk.internal.debug.ui.launchConfigurations;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.EnvironmentTab;

/**
 * Environment tab of the X3 launch configurations: the debug environment tab, whose variables
 * (X3LIBPATH among them) the X3 interpreter runner merges with the install's; new configurations
 * append them to the native environment.
 */
public class X3EnvironmentTab extends EnvironmentTab {

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		super.setDefaults(configuration);
		// New configurations add their variables to the native environment instead of replacing
		// it.
		configuration.setAttribute(org.eclipse.debug.core.ILaunchManager.ATTR_APPEND_ENVIRONMENT_VARIABLES, true);
	}
}
