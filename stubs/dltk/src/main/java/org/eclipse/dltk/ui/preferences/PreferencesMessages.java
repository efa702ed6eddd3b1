package org.eclipse.dltk.ui.preferences;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class PreferencesMessages {
	/**
	 * Fixed text here; DLTK loads these through NLS.
	 */
	public static String DLTKEditorPreferencePage_singleLineComment = "Single-line comment";
	public static String DLTKEditorPreferencePage_CommentTaskTags = "Task tags";
	public static String DLTKEditorPreferencePage_keywords = "Keywords";
	public static String DLTKEditorPreferencePage_strings = "Strings";
	public static String DLTKEditorPreferencePage_numbers = "Numbers";
	public static String DLTKEditorPreferencePage_hoverTab_title = "Hovers";
}
