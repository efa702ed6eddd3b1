/*
 * Holds localized user-facing strings. The static initializer has NLS fill each public static
 * field from the properties bundle entry whose key matches the field name. Any access to the class
 * runs that initializer first, so the fields are loaded before they are read.
 */
package com.zenvonor.x3.xdt.common.core;

import org.eclipse.osgi.util.NLS;

public class X3CommonMsg extends NLS {

	private static final String BUNDLE_NAME = "com.zenvonor.x3.xdt.common.core.messages"; //$NON-NLS-1$

	public static String PROGRAM_DESCRIPTION;
	public static String STRUCTURE_DESCRIPTION;
	public static String TRACE_DESCRIPTION;
	public static String MASK_DESCRIPTION;
	public static String TXT_DESCRIPTION;
	public static String RTF_DESCRIPTION;
	public static String SRF_DESCRIPTION;
	public static String CFG_DESCRIPTION;
	public static String CONNECTION_ERROR_LOWER_V5;
	public static String NOT_SUPPORTED_TITLE;
	public static String NOT_SUPPORTED_MSG;
	public static String BUILDING_TITLE;
	public static String BUILDING_TEXT_COMPILE;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, X3CommonMsg.class);
	}
}
