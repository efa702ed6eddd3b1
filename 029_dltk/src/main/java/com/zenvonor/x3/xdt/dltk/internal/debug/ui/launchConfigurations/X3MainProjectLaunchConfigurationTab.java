package com.zenvonor.x3.xdt.dltk.internal.debug.ui.launchConfigurations;

/**
 * Main X3 launcher tab, in the context of a project
 * 
 */
public class X3MainProjectLaunchConfigurationTab extends X3MainLaunchConfigurationTab {

    public X3MainProjectLaunchConfigurationTab(String mode) {
        super(mode);
    }

    /**
     * Overridden to allow empty X3 entry point
     */
    @Override
    protected boolean validateScript() {
        // An empty script name is accepted, so a project launch may have no X3 entry point; any
        // other name still gets the inherited check.
        String name = getScriptName();
        if (name.isEmpty()) {
            return true;
        } else {
            return super.validateScript();
        }
    }

}
