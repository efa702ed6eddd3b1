/*
 * Launch shortcut that gives the generic script shortcut the X3 nature id and the X3 launch
 * configuration type, which it looks up by id in the launch manager.
 */
package com.zenvonor.x3.xdt.dltk.internal.debug.ui.launcher;

import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.dltk.internal.debug.ui.launcher.AbstractScriptLaunchShortcut;

public class X3LaunchShortcut extends AbstractScriptLaunchShortcut {

    @Override
    protected ILaunchConfigurationType getConfigurationType() {
        return getLaunchManager().getLaunchConfigurationType("com.zenvonor.x3.xdt.dltk.launching.X3LaunchConfigurationType");
    }

    @Override
    protected String getNatureId() {
        return "com.zenvonor.x3.xdt.ui.x3nature";
    }
}
