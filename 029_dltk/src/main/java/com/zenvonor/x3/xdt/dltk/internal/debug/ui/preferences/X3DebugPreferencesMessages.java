/*
 * Localized strings for the X3 debug preference pages. When the class is initialized, the NLS
 * loader fills each public static field with the value of the same-named key from the properties
 * bundle named by BUNDLE_NAME.
 */
package com.zenvonor.x3.xdt.dltk.internal.debug.ui.preferences;

import org.eclipse.osgi.util.NLS;

public class X3DebugPreferencesMessages extends NLS {

    private static final String BUNDLE_NAME = "com.zenvonor.x3.xdt.dltk.internal.debug.ui.preferences.X3DebugPreferencesMessages"; //$NON-NLS-1$

    public static String X3DebugPreferencePage_Max_Children;

    public static String X3DebugPreferencePage_Proxy_Host;

    public static String X3DebugPreferencePage_Proxy_Port;

    public static String X3DebugPreferencePage_Proxy_Disco_Frequency;    

    public static  String X3DebugPreferencePage_Variables_Group;

    public static  String X3DebugPreferencePage_StreamFilterCommandRename;

    public static String X3DebugPreferencePage_description;

    public static String X3DebugEnginePreferencePage_description;

    static {
        // Runs at class initialization, so the fields are set before any page reads them.
        NLS.initializeMessages(BUNDLE_NAME, X3DebugPreferencesMessages.class);
    }
}
