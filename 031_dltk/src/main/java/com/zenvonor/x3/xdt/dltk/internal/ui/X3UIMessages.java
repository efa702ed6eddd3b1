/*
 * Holds the localized user-interface strings of the X3 plug-in as public static fields. When the
 * class is first loaded, the static block has NLS fill each field from the properties bundle named
 * by BUNDLE_NAME, matching each key to a field name. A field and its key must therefore keep
 * exactly the same spelling.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui;

import org.eclipse.osgi.util.NLS;

public class X3UIMessages extends NLS {
	private static final String BUNDLE_NAME = "com.zenvonor.x3.xdt.dltk.internal.ui.X3UIMessages"; //$NON-NLS-1$

	public static String TAG_RESOURCE;

	public static String AVAILABLE_TAGS;

	public static String APPLIED_TAGS;

	public static String SELECTED_RES0URCES;

	public static String TAGS_DIALOG_INSTRUCTIONS;

	public static String RESET_CHECKED_TAGS;

	public static String TAGS_ACTION_TOOLTIP;

	public static String TAGS;

	public static String TAGS_PRESENTATION;

	public static String TAGS_PRESENTATION_HELP;

	public static String TAG_RENAME;

	public static String NEW_NAME;

	public static String DELETE_TAG;

	public static String DELETE_TAG_QUESTION;

	public static String LOCKED_DESCRIPTION_MSG;

	public static String DELETE;

	public static String RENAME;

	public static String UNTAGGED;

	public static String X3PropertyPage_ProjectLink_Text;

	public static String ADDITIONALINFO_AFFORDANCE;

	public static String FileRenameParticipant_renameFiles;

	public static String FileCreateParticipant_createFiles;

	public static String FileAlreadyPresent;

	static {
		// Runs once, at class load, before any field is read.
		NLS.initializeMessages(BUNDLE_NAME, X3UIMessages.class);
	}

}
