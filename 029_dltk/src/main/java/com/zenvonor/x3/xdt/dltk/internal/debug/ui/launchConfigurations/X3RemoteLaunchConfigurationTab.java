/*
 * Remote-attach launch tab for X3. It reports the X3 nature to the generic remote tab and reads
 * its break-on-first-line and DBGP logging defaults from the X3 debug plugin preferences.
 */
package com.zenvonor.x3.xdt.dltk.internal.debug.ui.launchConfigurations;

import org.eclipse.dltk.core.PreferencesLookupDelegate;
import org.eclipse.dltk.debug.ui.launchConfigurations.RemoteLaunchConfigurationTab;

public class X3RemoteLaunchConfigurationTab extends RemoteLaunchConfigurationTab {

    public X3RemoteLaunchConfigurationTab(String mode) {
        super(mode);
    }

    /**
     * Uses the same node and key as the main tab and the debug preference page.
     */
    protected boolean breakOnFirstLinePrefEnabled(PreferencesLookupDelegate delegate) {
        return delegate.getBoolean("com.zenvonor.x3.xdt.dltk.debug", "dbgp_break_on_first_line");
    }

    protected boolean dbpgLoggingPrefEnabled(PreferencesLookupDelegate delegate) {
        return delegate.getBoolean("com.zenvonor.x3.xdt.dltk.debug", "dbgp_enable_logging");
    }

    protected String getNatureID() {
        return "com.zenvonor.x3.xdt.ui.x3nature";
    }
}
