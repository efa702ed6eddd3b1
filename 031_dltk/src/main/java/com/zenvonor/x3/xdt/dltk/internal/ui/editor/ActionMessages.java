/*
 * Texts of the outline actions that hide variables, procedures and namespaces. NLS fills the
 * public fields from a bundle.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.editor;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of the outline filter actions.
 */
public final class ActionMessages extends NLS {
	/**
	 * The bundle is named after this class.
	 */
	private static final String BUNDLE_NAME = ActionMessages.class.getName();

	public static String MemberFilterActionGroup_hide_variables_label;
	public static String MemberFilterActionGroup_hide_variables_description;
	public static String MemberFilterActionGroup_hide_variables_tooltip;
	public static String MemberFilterActionGroup_hide_procedures_label;
	public static String MemberFilterActionGroup_hide_procedures_description;
	public static String MemberFilterActionGroup_hide_procedures_tooltip;
	public static String MemberFilterActionGroup_hide_namespaces_label;
	public static String MemberFilterActionGroup_hide_namespaces_description;
	public static String MemberFilterActionGroup_hide_namespaces_tooltip;

	static {
		// Each field gets the value whose key equals its name.
		NLS.initializeMessages(BUNDLE_NAME, ActionMessages.class);
	}

	private ActionMessages() {
	}
}
