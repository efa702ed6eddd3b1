/*
 * Holds the localized strings for the X3 debug views: column titles, a refresh action label and
 * the texts of a session list dialog. When the class loads, the static initializer has NLS assign
 * each public static String field from the properties bundle named by BUNDLE_NAME. Fields are
 * matched to keys by name.
 */
package com.zenvonor.x3.xdt.dltk.internal.debug.ui.view;

import org.eclipse.osgi.util.NLS;

@SuppressWarnings("javadoc")
public class X3DebugViewMessages extends NLS {

    /**
     * NLS resolves this base name through the class loader, so renaming or moving the properties
     * file means updating this constant.
     */
    private static final String BUNDLE_NAME = "com.zenvonor.x3.xdt.dltk.internal.debug.ui.view.x3DebugViewMessages";//$NON-NLS-1$


    /**
     * Each field name must equal its bundle key exactly. NLS assigns the fields by reflection, so
     * they must stay public, static and non-final.
     */
    public static String Used_title;


    public static String Loaded_title;


    public static String Max_title;


    public static String Bytes_title;


    public static String Name_title;


    public static String Abbreviation_title;


    public static String Mask_title;


    public static String Nb_title;


    public static String Size_title;


    public static String Comment_title;


    public static String Rank_title;


    public static String Ranks_title;


    public static String REFRESH_ACTION;


    public static String File_title;


    public static String Key_title;


    public static String BaseType_title;


    public static String Number_title;


    public static String Lock_title;


    public static String Symbol_title;


    public static String Symbols_title;


    public static String OctetBuffer_title;


    public static String OctetBuffers_title;


    public static String Position_title;


    public static String Id_title;


    public static String Client_title;


    public static String Port_title;


    public static String Type_title;


    public static String IpAddress_title;


    public static String User_title;


    public static String Folder_title;


    public static String Function_title;


    public static String Server_title;


    /**
     * The X3SessionListDialog_ texts follow the same name-to-key rule; renaming a field means
     * renaming its key.
     */
    public static String X3SessionListDialog_CANT_FIND_SESSION;


    public static String X3SessionListDialog_NOT_CONNECTED;


    public static String X3SessionListDialog_OS_LOGIN;


    public static String X3SessionListDialog_SAME_SYSTEM_LOGIN;


    public static String X3SessionListDialog_SELECT_PROCESS;


    public static String X3SessionListDialog_SESSION_BUZY;


    public static String X3SessionListDialog_SESSION_COUNT;


    public static String X3SessionListDialog_SHOW_ALL_PROCESSES;


    public static String X3SessionListDialog_SHOW_ALL_X3LOGIN;


    public static String X3SessionListDialog_SHOW_ALL_SYSTEM_LOGIN;


    public static String X3SessionListDialog_SHOW_ALL_FOLDER;


    public static String X3SessionListDialog_SUBMIT_FAILED;


    public static String X3SessionListDialog_X3_LOGINS_DIFFER_TITLE;


    public static String X3SessionListDialog_X3_LOGINS_DIFFER;


    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, X3DebugViewMessages.class);
    }

    /**
     * Private constructor; the class only carries static strings and is never instantiated.
     */
    private X3DebugViewMessages() {
    }

}
