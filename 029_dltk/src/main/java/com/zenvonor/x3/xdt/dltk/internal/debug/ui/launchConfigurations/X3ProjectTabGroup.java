/*
 * Builds the tabs for project-scoped X3 launches: the project main tab, the arguments and
 * environment tabs, and a common tab tied to that main tab. On apply it writes the X3 nature into
 * the configuration and clears the container path.
 */
package com.zenvonor.x3.xdt.dltk.internal.debug.ui.launchConfigurations;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.dltk.debug.ui.launchConfigurations.ScriptCommonTab;
import org.eclipse.dltk.launching.ScriptLaunchConfigurationConstants;

public class X3ProjectTabGroup extends AbstractLaunchConfigurationTabGroup {
    public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
        X3MainProjectLaunchConfigurationTab main = new X3MainProjectLaunchConfigurationTab(mode);
        ILaunchConfigurationTab[] tabs = { main, new X3ScriptArgumentsTab(), new X3EnvironmentTab(),
                new ScriptCommonTab(main) };
        setTabs(tabs);
    }

    @Override
    public void performApply(ILaunchConfigurationWorkingCopy configuration) {
        super.performApply(configuration);
        configuration.setAttribute("nature", "com.zenvonor.x3.xdt.ui.x3nature");
        // This runs after the parent apply, so any container path the tabs wrote is removed;
        // setting a null value removes the attribute from the working copy.
        configuration.setAttribute(ScriptLaunchConfigurationConstants.ATTR_CONTAINER_PATH, (String) null);
    }
}
