/*
 * Holds localized UI strings for the X3 preference and property pages. When the class loads, its
 * static block asks NLS to fill each public static String field from the properties bundle named
 * by BUNDLE_NAME, matching each field name to a key. A field renamed without renaming its key
 * therefore no longer gets its text. Callers read the fields directly, for example
 * X3EditorPreferencePage_general as the editor page description.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.preferences;

import org.eclipse.osgi.util.NLS;

public class X3PreferencesMessages extends NLS {
	/**
	 * Base name of the properties bundle, given as a dotted path that resolves to the properties
	 * file in this package.
	 */
	private static final String BUNDLE_NAME = "com.zenvonor.x3.xdt.dltk.internal.ui.preferences.X3PreferencesMessages";

	/**
	 * Texts for the exclude-pattern dialog: its two titles, the pattern label and the duplicate,
	 * empty and invalid pattern errors.
	 */
	public static String X3CheckContentExcludeDialog_duplicatePatternError;
	public static String X3CheckContentExcludeDialog_editTitle;
	public static String X3CheckContentExcludeDialog_enterPatternError;
	public static String X3CheckContentExcludeDialog_invalidPatternError;
	public static String X3CheckContentExcludeDialog_newTitle;
	public static String X3CheckContentExcludeDialog_pattern;
	/**
	 * Texts for the core preference page's content-check options and its local and remote labels.
	 */
	public static String X3CorePreferencePage_checkContentWithoutExtension;
	public static String X3CorePreferencePage_checkContentAddExclude;
	public static String X3CorePreferencePage_checkContentAnyExtension;
	public static String X3CorePreferencePage_checkContentEditExclude;
	public static String X3CorePreferencePage_checkContentExcludes;
	public static String X3CorePreferencePage_checkContentRemoveExclude;
	public static String X3CorePreferencePage_local;
	public static String X3CorePreferencePage_remote;
	public static String X3GlobalPreferencePage_description;
	public static String X3EditorPreferencePage_general;
	/**
	 * Texts for the smart typing block: auto-close, tab, paste, casing and capitalisation options.
	 */
	public static String X3SmartTypingConfigurationBlock_autoclose_title;
	public static String X3SmartTypingConfigurationBlock_tabs_title;
	public static String X3SmartTypingConfigurationBlock_smartPaste_simple;
	public static String X3SmartTypingConfigurationBlock_smartPaste_full;
	public static String X3SmartTypingConfigurationBlock_typing_smartTab;
	public static String X3SmartTypingConfigurationBlock_closeBrackets;
	public static String X3SmartTypingConfigurationBlock_closeBraces;
	public static String X3SmartTypingConfigurationBlock_closeStrings;
	public static String X3SmartTypingConfigurationBlock_typing_tabTitle;
	public static String X3SmartTypingConfigurationBlock_closeJavaDocs;
	public static String X3SmartTypingConfigurationBlock_addJavaDocTags;
	public static String X3SmartTypingConfigurationBlock_use_capitalize;
	
	/**
	 * Labels for task, method, label, local variable and symbol entries, followed by the
	 * translation settings texts.
	 */
	public static String TodoTaskDescription;
	public static String X3Method;
	public static String X3Label;
	public static String X3LocalVariable;
	public static String X3Symbol;
	public static String X3TranslationConfigurationBlock_enableTranslation;
	public static String X3TranslationConfigurationBlock_translation_tabTitle;
	public static String X3TranslationPreferencePage_translationRemoved;

	/**
	 * Code assist option texts.
	 */
	public static String X3CodeAssit_InsertPrefix;
	public static String X3CodeAssit_Filtering;
	public static String X3SmartTypingConfigurationBlock_casing;
	/**
	 * Texts for the project properties page fields.
	 */
	public static String ProjectProperties;
	public static String ProjectPropertiesProductUpdate;
	public static String ProjectPropertiesApplication;
	public static String ProjectPropertiesApplicationValue;
	public static String ProjectPropertiesProcessServer;
	public static String ProjectPropertiesSolution;
	public static String ProjectPropertiesSolutionAddress;
	public static String ProjectPropertiesBranch;
	/**
	 * Shared smart-typing tab and pasting messages, without the X3 prefix.
	 */
	public static String SmartTypingConfigurationBlock_pasting_title;
	public static String SmartTypingConfigurationBlock_tabs_message_others_text;
	public static String SmartTypingConfigurationBlock_tabs_message_spaces;
	public static String SmartTypingConfigurationBlock_tabs_message_tab_text;
	public static String SmartTypingConfigurationBlock_tabs_message_tabs;
	public static String SmartTypingConfigurationBlock_tabs_message_tabsAndSpaces;
	public static String SmartTypingConfigurationBlock_tabs_message_tooltip;
	
	static {
		// Runs once when the class is initialised, so the fields are filled before any outside
		// read of them returns.
		NLS.initializeMessages(BUNDLE_NAME, X3PreferencesMessages.class);
	}

	/**
	 * The private constructor keeps the class a holder of static fields only.
	 */
	private X3PreferencesMessages() {
	}
}
