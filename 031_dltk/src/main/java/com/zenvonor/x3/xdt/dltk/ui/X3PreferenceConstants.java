/*
 * Defines the preference-store keys for the X3 script editor's syntax colours and styles, folding,
 * code assist, typing, console prompt and formatter, and seeds their default values. Each
 * highlighted category has a colour key, and most also have bold, italic, strikethrough and
 * underline keys that add a suffix to it. initializeDefaultValues first lets the DLTK parent class
 * fill the store, then sets X3 defaults on top. It must run against a store before that store's
 * defaults are read, and a later setDefault for the same key replaces an earlier one.
 */
package com.zenvonor.x3.xdt.dltk.ui;

import org.eclipse.dltk.ui.PreferenceConstants;
import org.eclipse.dltk.ui.preferences.NewScriptProjectPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.RGB;

/**
 * Constant definitions for plug-in preferences
 */
public class X3PreferenceConstants extends PreferenceConstants {
	
	// return keyword
	// Keep names unique with DLTK!!
	public final static String	EDITOR_KEYWORD_RETURN_COLOR			= "DLTK_keyword_return";
	/**
	 * Style keys are the colour key plus a suffix, so renaming a colour key means renaming its
	 * four companions to keep the group consistent.
	 */
	public final static String	EDITOR_KEYWORD_RETURN_BOLD			= "DLTK_keyword_return_bold";
	public final static String	EDITOR_KEYWORD_RETURN_ITALIC		= "DLTK_keyword_return_italic";
	public final static String	EDITOR_KEYWORD_RETURN_STRIKETHROUGH	= "DLTK_keyword_return_strikethrough";
	public final static String	EDITOR_KEYWORD_RETURN_UNDERLINE		= "DLTK_keyword_return_underline";

	// single-line comment
	// Keep names unique with DLTK!!
	public final static String	EDITOR_SINGLE_LINE_COMMENT_COLOR			= "DLTK_single_line_comment";
	/**
	 * Only colour, bold and italic get defaults below; strikethrough and underline fall back to
	 * the store's boolean default of false.
	 */
	public final static String	EDITOR_SINGLE_LINE_COMMENT_BOLD				= "DLTK_single_line_comment_bold";
	public final static String	EDITOR_SINGLE_LINE_COMMENT_ITALIC			= "DLTK_single_line_comment_italic";
	public final static String	EDITOR_SINGLE_LINE_COMMENT_STRIKETHROUGH	= "DLTK_single_line_comment_strikethrough";
	public final static String	EDITOR_SINGLE_LINE_COMMENT_UNDERLINE		= "DLTK_single_line_comment_underline";

	// keyword
	// Keep names unique with DLTK!!
	public final static String	EDITOR_KEYWORD_COLOR			= "DLTK_keyword";
	public final static String	EDITOR_KEYWORD_BOLD				= "DLTK_keyword_bold";
	public final static String	EDITOR_KEYWORD_ITALIC			= "DLTK_keyword_italic";
	public final static String	EDITOR_KEYWORD_STRIKETHROUGH	= "DLTK_keyword_strikethrough";
	public final static String	EDITOR_KEYWORD_UNDERLINE		= "DLTK_keyword_underline";

	// SYMBOLS
	//
	public final static String	EDITOR_SYMBOL_COLOR				= "X3_symbols";
	/**
	 * initializeDefaultValues sets no default for any symbol key, so every one of them reads the
	 * store's fallback unless set elsewhere.
	 */
	public final static String	EDITOR_SYMBOL_BOLD				= "X3_symbols_bold";
	public final static String	EDITOR_SYMBOL_ITALIC			= "X3_symbols_italic";
	public final static String	EDITOR_SYMBOL_STRIKETHROUGH		= "X3_symbols_strikethrough";
	public final static String	EDITOR_SYMBOL_UNDERLINE			= "X3_symbols_underline";

	// NUMBER
	//
	public final static String	EDITOR_NUMBER_COLOR				= "DLTK_number";
	/**
	 * The number colour defaults to black, RGB(0, 0, 0).
	 */
	public final static String	EDITOR_NUMBER_BOLD				= "DLTK_number_bold";
	public final static String	EDITOR_NUMBER_ITALIC			= "DLTK_number_italic";
	public final static String	EDITOR_NUMBER_STRIKETHROUGH		= "DLTK_number_strikethrough";
	public final static String	EDITOR_NUMBER_UNDERLINE			= "DLTK_number_underline";

	// VARIABLE
	//
	public final static String	EDITOR_VARIABLE_COLOR				= "x3_variable";
	/**
	 * These keys use a lowercase prefix, and store keys are case-sensitive, so the prefix must be
	 * kept exactly as written.
	 */
	public final static String	EDITOR_VARIABLE_BOLD				= "x3_variable_bold";
	public final static String	EDITOR_VARIABLE_ITALIC				= "x3_variable_italic";
	public final static String	EDITOR_VARIABLE_STRIKETHROUGH		= "x3_variable_strikethrough";
	public final static String	EDITOR_VARIABLE_UNDERLINE			= "x3_variable_underline";

	// STRINGS
	//
	public final static String	EDITOR_STRING_COLOR				= "DLTK_string";
	public final static String	EDITOR_STRING_BOLD				= "DLTK_string_bold";
	public final static String	EDITOR_STRING_ITALIC			= "DLTK_string_italic";
	public final static String	EDITOR_STRING_STRIKETHROUGH		= "DLTK_string_strikethrough";
	public final static String	EDITOR_STRING_UNDERLINE			= "DLTK_string_underline";

	// Labels
	//
	public final static String	EDITOR_LABEL_COLOR				= "X3_label_definition";
	/**
	 * None of the label keys gets a default in initializeDefaultValues.
	 */
	public final static String	EDITOR_LABEL_BOLD				= "X3_label_definition_bold";
	public final static String	EDITOR_LABEL_ITALIC				= "X3_label_definition_italic";
	public final static String	EDITOR_LABEL_STRIKETHROUGH		= "X3_label_definition_strikethrough";
	public final static String	EDITOR_LABEL_UNDERLINE			= "X3_label_definition_underline";

	// Documentation
	//
	public final static String	EDITOR_X3DOC_DEFAULT_COLOR				= "DLTK_doc_default";
	/**
	 * The default doc colour is RGB(63, 95, 191), and its bold and italic both default to false.
	 */
	public final static String	EDITOR_X3DOC_DEFAULT_COLOR_BOLD			= "DLTK_doc_default_bold";
	public final static String	EDITOR_X3DOC_DEFAULT_COLOR_ITALIC		= "DLTK_doc_default_italic";
	public final static String	EDITOR_X3DOC_DEFAULT_COLOR_STRIKETHROUGH	= "DLTK_doc_default_strikethrough";
	public final static String	EDITOR_X3DOC_DEFAULT_COLOR_UNDERLINE	= "DLTK_doc_default_underline";

	public final static String	EDITOR_X3DOC_TAG_COLOR					= "DLTK_doc_tag";
	/**
	 * Tag and link keys get only a colour default; their style keys read false.
	 */
	public final static String	EDITOR_X3DOC_TAG_COLOR_BOLD				= "DLTK_doc_tag_bold";
	public final static String	EDITOR_X3DOC_TAG_COLOR_ITALIC			= "DLTK_doc_tag_italic";
	public final static String	EDITOR_X3DOC_TAG_COLOR_STRIKETHROUGH	= "DLTK_doc_tag_strikethrough";
	public final static String	EDITOR_X3DOC_TAG_COLOR_UNDERLINE		= "DLTK_doc_tag_underline";

	public final static String	EDITOR_X3DOC_LINK_COLOR					= "DLTK_doc_link";
	public final static String	EDITOR_X3DOC_LINK_COLOR_BOLD			= "DLTK_doc_link_bold";
	public final static String	EDITOR_X3DOC_LINK_COLOR_ITALIC			= "DLTK_doc_link_italic";
	public final static String	EDITOR_X3DOC_LINK_COLOR_STRIKETHROUGH	= "DLTK_doc_link_strikethrough";
	public final static String	EDITOR_X3DOC_LINK_COLOR_UNDERLINE		= "DLTK_doc_link_underline";

	public final static String	EDITOR_X3DOC_KEYWORD_COLOR					= "DLTK_doc_keyword";
	/**
	 * The doc keyword style defaults to bold but not italic.
	 */
	public final static String	EDITOR_X3DOC_KEYWORD_COLOR_BOLD				= "DLTK_doc_keyword_bold";
	public final static String	EDITOR_X3DOC_KEYWORD_COLOR_ITALIC			= "DLTK_doc_keyword_italic";
	public final static String	EDITOR_X3DOC_KEYWORD_COLOR_STRIKETHROUGH	= "DLTK_doc_keyword_strikethrough";
	public final static String	EDITOR_X3DOC_KEYWORD_COLOR_UNDERLINE		= "DLTK_doc_keyword_underline";

	/** Preference key for smart paste mode */
	public static final String	EDITOR_SMART_PASTE_MODE				= "smartPasteMode";
	/**
	 * EDITOR_SMART_PASTE_MODE stores one of these ints, and initializeDefaultValues sets it to 1
	 * (simple).
	 */
	public static final int		EDITOR_SMART_PASTE_MODE_SIMPLE		= 1;
	public static final int		EDITOR_SMART_PASTE_MODE_FULL		= 2;

	/** Preference key for automatically closing javadocs. */
	public static final String	EDITOR_CLOSE_JAVADOCS = "closeJavaDocs";

	/** Preference key for automatically adding javadoc tags. */
	public static final String	EDITOR_ADD_JAVADOC_TAGS = "addJavaDocTags";

	// Prompt
	public final static String	PREF_NEW_PROMPT			= "x3console.new_invitation";
	/**
	 * DEFAULT_NEW_PROMPT is registered as the default for PREF_NEW_PROMPT at the end of
	 * initializeDefaultValues.
	 */
	public final static String	DEFAULT_NEW_PROMPT		= "=>";

	// common folding preferences
	public final static String	EDITOR_FOLDING_IMPORTS				= "editor_folding_default_imports";
	/**
	 * EDITOR_FOLDING_BLOCKS holds one of the three ints below, and it defaults to 2 (exclude).
	 */
	public final static String	EDITOR_FOLDING_BLOCKS				= "editor_folding_blocks";
	public final static int		EDITOR_FOLDING_BLOCKS_OFF			= 0;
	public final static int		EDITOR_FOLDING_BLOCKS_INCLUDE		= 1;
	public final static int		EDITOR_FOLDING_BLOCKS_EXCLUDE		= 2;
	/**
	 * Both lists are comma-separated keyword strings, and each gets its own default. The include
	 * list defaults to "case,if,while,for,repeat" and the exclude list to "extern,local,global".
	 */
	public final static String	EDITOR_FOLDING_INCLUDE_LIST			= "editor_folding_include_list";
	public final static String	EDITOR_FOLDING_EXCLUDE_LIST			= "editor_folding_exclude_list";

	// common folding preferences
	public final static String EDITOR_FOLDING_INIT_COMMENTS = "editor_folding_init_comments";
	/**
	 * Of these keys, only header comments and comments-with-newlines get defaults, both true.
	 */
	public final static String EDITOR_FOLDING_INIT_HEADER_COMMENTS = "editor_folding_init_header_comments";
	public final static String EDITOR_FOLDING_INIT_NAMESPACES = "editor_folding_init_namespaces";
	public final static String EDITOR_FOLDING_INIT_BLOCKS = "editor_folding_init_blocks";
	public final static String EDITOR_FOLDING_COMMENTS_WITH_NEWLINES = "editor_folding_comments_lines";

	/**
	 * No default is set for this key here.
	 */
	public final static String DOC_MAN_PAGES_LOCATIONS = "doc_man_pages_locations";

	// comments folding
	public static final String EDITOR_FOLDING_COMMENTS_FOLDING				= "editor_folding_comments";

	//code assist
	public static final String CODEASSIST_FILTER_INTERNAL_API				= "x3_filter_internal_api";
	/**
	 * Both code-assist filters default to false.
	 */
	public static final String CODEASSIST_FILTER_CONTAINING_PROPOSALS		= "x3_filter_containing_proposals";

	// typing
	public static final String TYPING_PASCAL_CASE_STRATEGY					= "x3_pascal_case_strategy";

	// Task tags
	// Keep names unique with DLTK!!
	public static final String COMMENT_TASK_TAGS = "DLTK_comment_task_tag";
	/**
	 * Task tags default to colour RGB(127, 159, 191), shown in bold.
	 */
	public static final String COMMENT_TASK_TAGS_BOLD = "DLTK_comment_task_tag_bold";

	// Class definitions
	//
	public final static String	EDITOR_CLASSES_COLOR							= "DLTK_class_definition";
	/**
	 * Neither the class nor the function definition keys below get defaults in
	 * initializeDefaultValues.
	 */
	public final static String	EDITOR_CLASSES_COLOR_BOLD						= "DLTK_class_definition_bold";

	// Function definitions
	//
	public final static String	EDITOR_PROCEDURES_COLOR							= "DLTK_function_definition";
	public final static String	EDITOR_PROCEDURES_COLOR_BOLD					= "DLTK_function_definition_bold";

	// Funtion argument definitions
	//
	public final static String	EDITOR_ARGUMENTS_COLOR							= "DLTK_argument";

	// Base class colors
	//
	public final static String	EDITOR_BASE_CLASS_COLOR							= "DLTK_base_class";

	/** String translation */
	public static final String TRANSLATION_ENABLED_STRINGS = "translation_enabled";

	/**
	 * This key gets no default in initializeDefaultValues.
	 */
	public static final String FORMATTER_ID = "formatterId"; //$NON-NLS-1$

	/**
	 * Seeds defaults into the given store. The parent's initializeDefaultValues runs first, so any
	 * key that both it and the lines below assign ends with the X3 value.
	 */
	public static void initializeDefaultValues(IPreferenceStore store) {
		PreferenceConstants.initializeDefaultValues(store);

		// Override owner setting to match X3 needs
		PreferenceConverter.setDefault(store, EDITOR_SINGLE_LINE_COMMENT_COLOR, new RGB(63, 127, 95));
		PreferenceConverter.setDefault(store, COMMENT_TASK_TAGS, new RGB(127, 159, 191));
		PreferenceConverter.setDefault(store, EDITOR_KEYWORD_COLOR, new RGB(127, 0, 85));
		// The return keyword shares the keyword colour RGB(127, 0, 85); the two look the same
		// until a user changes one of them.
		PreferenceConverter.setDefault(store, EDITOR_KEYWORD_RETURN_COLOR, new RGB(127, 0, 85));
		PreferenceConverter.setDefault(store, EDITOR_STRING_COLOR, new RGB(42, 0, 255));
		PreferenceConverter.setDefault(store, EDITOR_NUMBER_COLOR, new RGB(0, 0, 0));
		PreferenceConverter.setDefault(store, EDITOR_VARIABLE_COLOR, new RGB(200, 0, 0));

		PreferenceConverter.setDefault(store, X3PreferenceConstants.EDITOR_X3DOC_DEFAULT_COLOR, new RGB(63, 95, 191));
		PreferenceConverter.setDefault(store, X3PreferenceConstants.EDITOR_X3DOC_LINK_COLOR, new RGB(63, 63, 191));
		PreferenceConverter.setDefault(store, X3PreferenceConstants.EDITOR_X3DOC_TAG_COLOR, new RGB(127, 159, 191));
		PreferenceConverter.setDefault(store, X3PreferenceConstants.EDITOR_X3DOC_KEYWORD_COLOR, new RGB(127, 127, 159));

		// Editor Default Settings
		//
		store.setDefault(X3PreferenceConstants.EDITOR_SINGLE_LINE_COMMENT_BOLD, false);
		store.setDefault(COMMENT_TASK_TAGS_BOLD, true);
		store.setDefault(X3PreferenceConstants.EDITOR_SINGLE_LINE_COMMENT_ITALIC, false);
		store.setDefault(X3PreferenceConstants.EDITOR_KEYWORD_BOLD, true);
		store.setDefault(X3PreferenceConstants.EDITOR_KEYWORD_ITALIC, false);
		store.setDefault(X3PreferenceConstants.EDITOR_KEYWORD_RETURN_BOLD, true);
		store.setDefault(X3PreferenceConstants.EDITOR_KEYWORD_RETURN_ITALIC, false);
		store.setDefault("closeStrings", true);
		store.setDefault("closeBrackets", true);
		store.setDefault("closeBraces", true);
		store.setDefault("smart_tab", true);
		// The smart paste mode defaults to 1, EDITOR_SMART_PASTE_MODE_SIMPLE.
		store.setDefault(X3PreferenceConstants.EDITOR_SMART_PASTE_MODE, X3PreferenceConstants.EDITOR_SMART_PASTE_MODE_SIMPLE);
		store.setDefault(X3PreferenceConstants.EDITOR_CLOSE_JAVADOCS, true);
		store.setDefault(X3PreferenceConstants.EDITOR_ADD_JAVADOC_TAGS, true);
		store.setDefault("editorSmartIndent", true);
		// tabWidth is stored as an int here, whereas the formatter sizes below are stored as the
		// string "2".
		store.setDefault("tabWidth", 2);

		store.setDefault("AbstractTextEditor.Navigation.SmartHomeEnd", true);
		store.setDefault("subWordNavigation", true);


		// Editor Outline
		store.setDefault("syncOutlineOnCursorMove", true);
		
		store.setDefault("editor_folding_enabled", true);
		store.setDefault("editor_docs_folding_enabled", true);
		store.setDefault("editor_comments_folding_enabled", true);
		// The mode is 2 (exclude), so its list extern, local, global applies. The include list
		// still gets a default so that it holds values when the mode is switched to 1.
		store.setDefault(EDITOR_FOLDING_BLOCKS, EDITOR_FOLDING_BLOCKS_EXCLUDE);
		store.setDefault(EDITOR_FOLDING_INCLUDE_LIST, "case,if,while,for,repeat");
		store.setDefault(EDITOR_FOLDING_EXCLUDE_LIST, "extern,local,global");
		store.setDefault(EDITOR_FOLDING_COMMENTS_WITH_NEWLINES, true);
		store.setDefault(EDITOR_FOLDING_INIT_HEADER_COMMENTS, true);
		// The folding line limit defaults to 5.
		store.setDefault("editor_folding_lines_limit", 5);
				
		// formatter
		store.setDefault("formatter.tabulation.char", "space"); //$NON-NLS-1$
		store.setDefault("formatter.tabulation.size", "2"); //$NON-NLS-1$
		store.setDefault("formatter.indentation.size", "2"); //$NON-NLS-1$

		// This call comes after the editor defaults and before the lines below. Any key it shares
		// with the earlier lines takes its value, and the later lines override it in turn.
		NewScriptProjectPreferencePage.initDefaults(store);

		store.setDefault("org.eclipse.dltk.ui.compresspackagenames", false);
		store.setDefault("org.eclipse.dltk.ui.methodreturntype", false);
		store.setDefault("org.eclipse.dltk.ui.methodtypeparametesr", true);
		// The package name pattern defaults to an empty string.
		store.setDefault("org.eclipse.dltk.ui.PackagesView.pkgNamePatternForPackagesView", "");
		store.setDefault("org.eclipse.dltk.ui.packages.cuchildren", true);

		// Each character in the string is a trigger, so content assist auto-activates after ] and
		// after the period.
		store.setDefault("content_assist_autoactivation_triggers_script", "].");
		store.setDefault(X3PreferenceConstants.CODEASSIST_FILTER_INTERNAL_API, false);
		store.setDefault(X3PreferenceConstants.CODEASSIST_FILTER_CONTAINING_PROPOSALS, false);
		store.setDefault(X3PreferenceConstants.TYPING_PASCAL_CASE_STRATEGY, false);
		// Prefix completion defaults to on, while the internal-API and containing-proposals
		// filters and the Pascal-case strategy default to off.
		store.setDefault("x3_prefixCompletion", true);

		// Documentation styles
		store.setDefault(X3PreferenceConstants.EDITOR_X3DOC_DEFAULT_COLOR_BOLD, false);
		store.setDefault(X3PreferenceConstants.EDITOR_X3DOC_DEFAULT_COLOR_ITALIC, false);
		store.setDefault(X3PreferenceConstants.EDITOR_X3DOC_KEYWORD_COLOR_BOLD, true);
		store.setDefault(X3PreferenceConstants.EDITOR_X3DOC_KEYWORD_COLOR_ITALIC, false);


		// The console prompt defaults to "=>".
		store.setDefault(PREF_NEW_PROMPT, DEFAULT_NEW_PROMPT);
	}

}
