/*
 * Holds localized console and hyperlink message strings. Eclipse NLS fills each public static
 * String field from the properties bundle named by BUNDLE_NAME, matching property keys to field
 * names.
 */
package com.zenvonor.x3.xdt.dltk.console.ui;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    private static final String BUNDLE_NAME = "com.zenvonor.x3.xdt.dltk.console.ui.messages"; //$NON-NLS-1$

    public static String X3FileHyperlink_Information_1;

    public static String X3FileHyperlink_Error;

    public static String X3FileHyperlink_Source_not_found_for__0__2;

    public static String X3FileHyperlink_An_exception_occurred_while_following_link__3;

    public static String X3FileHyperlink_Unable_to_parse_type_name_from_hyperlink__5;

    public static String X3FileHyperlink_Unable_to_parse_line_number_from_hyperlink__6;

    public static String X3FileHyperlink_Unable_to_parse_line_number_from_hyperlink__7;

    public static String X3FileHyperlink_Unable_to_retrieve_hyperlink_text__8;

    public static String CONSOLE_INVALID_EXPRESSION;

    public static String CONSOLE_ERROR_EXPRESSION;

    
    static {
		// Runs once when the class is first loaded, so every field is filled before any caller can
		// read it.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

    /**
     * Only the static fields are used, so no instances are created.
     */
    private Messages() {
    }
}
