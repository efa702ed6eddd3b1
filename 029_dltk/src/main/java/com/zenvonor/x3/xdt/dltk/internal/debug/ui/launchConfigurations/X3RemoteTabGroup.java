/*
 * Tabs for remote X3 launches: only the remote connection tab and a common tab, with no arguments
 * or environment tabs.
 */
package com.zenvonor.x3.xdt.dltk.internal.debug.ui.launchConfigurations;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

public class X3RemoteTabGroup extends AbstractLaunchConfigurationTabGroup {

    public X3RemoteTabGroup() {
        super();
    }

    public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
        // Uses the platform CommonTab here, where the other groups use a ScriptCommonTab bound to
        // their main tab.
        ILaunchConfigurationTab[] tabs = new ILaunchConfigurationTab[] { new X3RemoteLaunchConfigurationTab(mode),
                new CommonTab() };
        setTabs(tabs);
    }

}
