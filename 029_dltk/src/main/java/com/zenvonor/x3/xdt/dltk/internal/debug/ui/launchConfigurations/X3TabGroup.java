/*
 * Tabs for plain X3 script launches. They match the project group's tabs, but the main tab
 * validates the script name without the empty-name exemption, and nothing extra is written on
 * apply.
 */
package com.zenvonor.x3.xdt.dltk.internal.debug.ui.launchConfigurations;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.dltk.debug.ui.launchConfigurations.ScriptCommonTab;

public class X3TabGroup extends AbstractLaunchConfigurationTabGroup {
  public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
    X3MainLaunchConfigurationTab main = new X3MainLaunchConfigurationTab(mode);
    ILaunchConfigurationTab[] tabs = { main, new X3ScriptArgumentsTab(), new X3EnvironmentTab(),
        new ScriptCommonTab(main) };
    setTabs(tabs);
  }
}
