/*
 * Main launch tab for X3 scripts. It binds the generic script tab to the X3 nature and reads its
 * break-on-first-line and DBGP logging defaults from the same debug plugin preference keys that
 * the debug preference page edits.
 */
package com.zenvonor.x3.xdt.dltk.internal.debug.ui.launchConfigurations;

import org.eclipse.dltk.core.PreferencesLookupDelegate;
import org.eclipse.dltk.debug.ui.launchConfigurations.MainLaunchConfigurationTab;

public class X3MainLaunchConfigurationTab extends MainLaunchConfigurationTab {

    public X3MainLaunchConfigurationTab(String mode) {
        super(mode);
        // Only run mode gets the interactive console group; debug launches go without it.
        if ("run".equals(mode))
            enableInteractiveConsoleGroup();
    }

    protected boolean breakOnFirstLinePrefEnabled(PreferencesLookupDelegate delegate) {
        return delegate.getBoolean("com.zenvonor.x3.xdt.dltk.debug", "dbgp_break_on_first_line");
    }

    protected boolean dbpgLoggingPrefEnabled(PreferencesLookupDelegate delegate) {
        return delegate.getBoolean("com.zenvonor.x3.xdt.dltk.debug", "dbgp_enable_logging");
    }

    @Override
    public String getNatureID() {
        return "com.zenvonor.x3.xdt.ui.x3nature";
    }
}
