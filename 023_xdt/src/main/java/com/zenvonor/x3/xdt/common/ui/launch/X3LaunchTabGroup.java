package com.zenvonor.x3.xdt.common.ui.launch;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

/**
 * Tabs of the X3-Container launch (type com.zenvonor.x3.xdt.common.ui.launch): the file to run and
 * the common launch settings.
 */
public class X3LaunchTabGroup extends AbstractLaunchConfigurationTabGroup {

	@Override
	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		// Main tab first, then the common settings; the tabs are the same for every launch mode.
		setTabs(new ILaunchConfigurationTab[] { new MainTab(), new CommonTab() });
	}
}
