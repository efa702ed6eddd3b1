/*
 * Holds the string and character constants the X3 editor, launch, build and preference code share:
 * editor and launch-type ids, preference keys, document partition names, text attribute keys,
 * launch attribute keys, file extensions and X3 keywords. Two of the ids are built from the plugin
 * id when the class is first loaded, so they cannot be inlined as compile-time constants the way
 * the literal ones are.
 */
package com.zenvonor.x3.xdt.common.ui.editor;

import com.zenvonor.x3.xdt.internal.common.ui.CommonUIPlugin;

public class X3Constants {

	public final static String EDITOR_ID = "X3Plugin.editor";
	public final static String STRUCTURE_EDITOR_ID = "X3Plugin.structure.editor";
	public final static String BASE_EDITOR_ID = "X3Plugin.base.editor";

	public final static String CONFIG_FILENAME = "x3config.xml";

	/**
	 * Built once during class initialization by calling CommonUIPlugin.getPluginId() and appending
	 * ".launch"; a plugin id "p" would give "p.launch".
	 */
	public final static String LAUNCH_CONFIGURATION_TYPE_ID = CommonUIPlugin
			.getPluginId() + ".launch";
	/**
	 * A fixed literal, unlike the type id above, so it does not follow the plugin id.
	 */
	public final static String PROJECT_LAUNCH_CONFIGURATION_TYPE_ID = "com.zenvonor.x3.xdt.dltk.launching.X3ProjectLaunchConfigurationType";
	/**
	 * Built the same way as the launch type id, with ".parser.marker" appended to the plugin id.
	 */
	public final static String PARSER_MARKER_TYPE = CommonUIPlugin
			.getPluginId() + ".parser.marker";
	public final static String PROPERTY_TEMPLATES = "templates";

	public final static String PREFERENCES_TEMPLATE_VERSION = "preferences.templates.version";
	/**
	 * Paired with the key above; code comparing stored template versions reads the stored value
	 * against this number, currently 1.
	 */
	public final static int PREFERENCES_TEMPLATE_VERSION_VALUE = 1;

	/**
	 * Preference-store keys for the syntax colors, one for each kind of text the editor colors.
	 */
	public final static String PREFERENCES_TEXTCOLOR_STRING = "preferences.textcolor.string";
	public final static String PREFERENCES_TEXTCOLOR_COMMENT = "preferences.textcolor.comment";
	public final static String PREFERENCES_TEXTCOLOR_INSTRUCTION = "preferences.textcolor.instruction";
	public final static String PREFERENCES_TEXTCOLOR_PARAG = "preferences.textcolor.parag";
	public final static String PREFERENCES_TEXTCOLOR_SUBPROG = "preferences.textcolor.subprog";
	public final static String PREFERENCES_TEXTCOLOR_FUNPROG = "preferences.textcolor.funprog";

	public final static String PREFERENCES_COMPILER_NAME = "preferences.compiler.name";
	public final static String PREFERENCES_COMPILER_PARAMS = "preferences.compiler.params";

	public final static String PREFERENCES_LINKER_NAME = "preferences.linker.name";
	public final static String PREFERENCES_LINKER_PARAMS = "preferences.linker.params";
	public final static String PREFERENCES_LINKER_EXT = "preferences.linker.ext";

	public final static String PREFERENCES_DEBUGGER_NAME = "preferences.debugger.name";
	public final static String PREFERENCES_DEBUGGER_PARAMS = "preferences.debugger.params";

	/**
	 * Partition type names; each string must stay distinct, since partitions are told apart by
	 * these values alone.
	 */
	public final static String PARTITION_X3 = "partion.x3";
	public final static String PARTITION_STRING = "partion.string";
	public final static String PARTITION_PARAG = "partion.parag";
	public final static String PARTITION_SUBPROG = "partion.subprog";
	public final static String PARTITION_FUNPROG = "partion.funprog";
	public final static String PARTITION_COMMENT_SINGLE = "partion.single";
	public final static String PARTITION_COMMENT_MULTI = "partion.multi";

	public final static String TEXT_COMMENTS_SINGLE = "text.comments.single";
	public final static String TEXT_COMMENTS_MULTI = "text.comments.multi";
	public final static String TEXT_STRINGS = "text.strings";
	public final static String TEXT_INSTRUCTIONS = "text.instructions";
	public final static String TEXT_PARAG = "text.parag";
	public final static String TEXT_SUBPROG = "text.subprog";

	/**
	 * Launch configuration attribute keys; MainTab reads and writes the launch file path under
	 * LAUNCH_FILE.
	 */
	public final static String LAUNCH_ARGUMENTS = "launch.arguments";
	public final static String LAUNCH_WORKING_DIRECTORY = "launch.working.directory";
	public final static String LAUNCH_FILE = "launch.file";

	public final static String BUILD_DIRECTORY = "build";

	public final static String OBJ_EXTENSION = "obj";

	public final static String TXT_EXTENSION = "txt";

	/**
	 * Kept as a String, while the label marker below is a single char.
	 */
	public final static String SINGLE_LINE_COMMENT_CHAR = "#";

	public final static char LABEL_STARTING_CHAR = '$';

	/**
	 * Keyword spellings kept with the capitalization shown here.
	 */
	public final static String KEYWORD_FUNPROG = "Funprog";

	public final static String KEYWORD_FUNC = "func";

	public final static String KEYWORD_GOSUB = "Gosub";

	public final static String KEYWORD_ONERRGO = "Onerrgo";

	public final static String KEYWORD_GOTO = "Goto";

	public final static String KEYWORD_SUBPROG = "Subprog";

	public final static String KEYWORD_CALL = "Call";

	public final static String KEYWORD_FROM = "From";

	public final static String KEYWORD_END = "End";

	public final static String KEYWORD_RETURN = "Return";

}
