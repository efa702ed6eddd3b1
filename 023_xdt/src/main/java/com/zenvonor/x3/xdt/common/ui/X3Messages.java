/*
 * Supplies the plug-in's user-visible text as public static string fields that Eclipse's NLS
 * support fills from a properties bundle. The static block runs once, when the class is
 * initialized, and gives each field the text of the bundle key with the same name. The first read
 * of any field triggers that load, and every caller afterwards shares the same values. Two fields
 * also serve as patterns for the static methods at the end, which fill in runtime values through
 * NLS.bind.
 */
package com.zenvonor.x3.xdt.common.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Translation manager
 */
public class X3Messages extends NLS {
  /**
   * Base name for the bundle lookup through the class loader: messages.properties in this package,
   * with locale-suffixed variants such as messages_fr.properties used for the current locale when
   * present. If this string no longer matches the file's location, every field gets NLS's
   * missing-message text.
   */
  private static final String BUNDLE_NAME = "com.zenvonor.x3.xdt.common.ui.messages"; //$NON-NLS-1$

  /** Default color configuration */
  public static String TEXTCOLOR_STRING_NAME;
  /**
   * Each field name is its bundle key, matched exactly including case, so renaming a field without
   * renaming its key, or the reverse, leaves that field with missing-message text instead of a
   * translation.
   */
  public static String TEXTCOLOR_COMMENT_NAME;
  public static String TEXTCOLOR_INSTRUCTION_NAME;
  public static String TEXTCOLOR_PARAG_NAME;
  public static String TEXTCOLOR_SUBPROG_NAME;
  public static String SYNTAXHIGHLIGHT_TITLE;
  public static String SYNTAXHIGHLIGHT_TITLE_TOOLTIP;
  public static String FOREGROUNDCOLOR_TEXT;
  public static String BACKGROUNDCOLOR_TEXT;
  public static String COLON_STRING;
  public static String COLOR_TEXT;
  public static String COLORS_CONFIGURATION_TEXT;
  public static String BOLD_TEXT;
  public static String ITALIC_TEXT;

  /** Default x3 tool names */
  public static String COMPILER_NAME;
  /**
   * These fields must stay public, static and not final, because NLS fills them by reflection and
   * only sets fields of that kind; adding final would leave a field unset.
   */
  public static String DEBUGGER_NAME;
  public static String LINKER_NAME;
  public static String PARAMS_NAME;
  /** Application */
  public static String INPUT_EXT_NAME;

  public static String PARAMS_TEMPLATE_COMPILER;
  public static String PARAMS_TEMPLATE_LINKER;
  public static String PARAMS_TEMPLATE_DEBUGGER;

  /** Project wizard */
  public static String WIZARD_NEW_PROJECT_TITLE;
  public static String WIZARD_NEW_PROJECT_PAGE1_TITLE;
  public static String WIZARD_NEW_FILE_TITLE;
  public static String WIZARD_NEW_FILE_PAGE1_TITLE;
  public static String WIZARD_NEW_FILE_PAGE1_INVALID_FILE;
  public static String WIZARD_NEW_FILE_PAGE2_TITLE;
  public static String WIZARD_NEW_PROJECT_DESCRIPTION;
  public static String WIZARD_NEW_FILE_PAGE1_DESCRIPTION;
  public static String WIZARD_NEW_FILE_PAGE2_DESCRIPTION;
  public static String WIZARD_NEW_FILE_PAGE2_TABLE_TITLE;
  public static String USE_TEMPLATE;

  /** Console */
  public static String CONSOLE_TITLE;

  public static String CONSOLE_NEW_PROMPT;
  public static String CONSOLE_CONTINUE_PROMPT;
  public static String CONSOLE_SELECT_PROJECT_TOOLTIP;

  /** Outline object names */
  public static String TREEOBJECT_SUBPROG_NAME;
  public static String TREEOBJECT_FUNPROG_NAME;
  public static String TREEOBJECT_MACRO_NAME;
  public static String TREEOBJECT_PARAG_NAME;
  public static String TREEOBJECT_CALL_NAME;
  /**
   * Run configuration
   */
  public static String BUILDING_TEXT_LINKING;
  public static String BUILDING_TEXT_CONSOLE;
  /**
   * As plain mutable statics, any code can reassign one of these at runtime, and every later
   * reader then sees the new text; nothing here restores the bundle value.
   */
  public static String LOAD_ASMISET_ERROR;

  public static String LAUNCH_WORKDIR;
  public static String BROWSE;
  public static String LAUNCH_SELWORKDIR;
  public static String LOAD_LAUNCH_CONFIG_ERROR;
  public static String LAUNCH_ERROR;
  public static String LAUNCH_EXECFILE;
  public static String LAUNCH_SELFILE;
  public static String LAUNCH_SELFILE_DESC;

  public static String OK_LABEL;
  public static String CANCEL_LABEL;
  public static String UNSELECTALL_LABEL;
  public static String OPEN_LABEL;
  public static String COPY_LABEL;

  /**
   * A field whose key is absent from every applicable bundle file is not left null: NLS stores a
   * missing-message notice in it, so readers get printable text either way.
   */
  public static String OPEN_CONSOLE_ERROR;
  public static String MSGBOX_INFORMATION;
  public static String MSGBOX_ERROR;
  public static String FUNCTION_NOT_SUPPORTED;
  public static String EXECUTABLE_NAME;

  public static String MAINLAUNCHTAB;
  public static String ARGLAUNCHTAB;

  public static String LOADTEMPSTORE_ERROR;
  public static String BADLOCATION_ERROR;
  public static String ASMCREATEFROMTEMP_ERROR;

  /**
   * Terminal
   */
  public static String RUN;
  public static String FROM;

  /**
   * Assistant
   */
  public static String ASSISTANT_ESCAPE_MSG;
  public static String NO_HELP_FOUND_MSG;
  public static String NO_MORE_THAN_MSG;
  public static String KEYWORD_FOUND_MSG;
  public static String HELP_ON_MSG;

  public static String EXTENSION_NOT_NULL_MSG;
  /**
   * Properties
   */
  public static String PROJECT_PROPERTY_PAGE_TITLE;

  /**
   * Messages
   */
  public static String FILE_NOT_FOUND_MSG;
  /**
   * Values are read once, for the locale in effect at class initialization; a later change of
   * default locale does not reload them.
   */
  public static String FILE_ALREADY_IN_PROJECT_MSG;
  public static String FILE_NOT_IN_FOLDER_MSG;

  /** Buttons texts */
  public static String SORT_BTN;
  public static String COLLAPSE_BTN;

  /** Open file by alias dialog */
  public static String APPLICATION;
  public static String DIRECTORY;
  public static String GET_FILE_FAILED;
  public static String OPEN_X3_FILE;
  public static String OPEN_LOCAL_X3_FILE;
  /**
   * Open file dialog
   */
  public static String ALIAS;
  public static String PROJECT;

  /** Preferences */
  public static String HOSTNAME;
  public static String PORT;
  public static String USER;
  public static String PASSWORD;
  public static String X3USERGROUPBOX;
  public static String FOLDERACCESSGROUPBOX;
  public static String ENDPOINT_HINT;
  public static String SERVERAUTHENTICATIONGROUPBOX;
  public static String HELPGROUPBOX;
  public static String USE_SPECIFIC_HELP;
  public static String USE_CUSTOM_ALIAS;

  /** Network authentication mode */
  public static String FOLDER;
  public static String DATASET;
  /**
   * Authentication mode
   */
  public static String AUTHENTICATION_MODE;
  public static String EMAIL;
  public static String X3USER;
  public static String EDIT_LOGIN;
  public static String MANDATORY_FIELD_ERROR;
  public static String X3PASSWORD;

  public static String LANGUAGE;
  public static String EXTENSION;
  public static String TYPE;
  public static String FILENAME;
  public static String READONLY;
  public static String READONLY_FILE_MSG;
  public static String HELPURL;

  /** Errors list */
  public static String ERROR_FOLDER_LIST;
  public static String ERROR_LANGUAGE_LIST;
  public static String ERROR_HOST_UNAVAILABLE;
  public static String MESSAGE;

  public static String CHAPTER_MESSAGES;
  public static String LOCAL_MENU_VALUES;
  public static String MASK_FIELDS;
  public static String TABLE_FIELDS;
  public static String TABLE_INDEX;
  public static String VIEW_FIELDS;
  public static String VIEW_INDEX;

  /**
   * Lists titles
   */
  public static String GLOBALVARS_LIST_TITLE;
  public static String COUNTERS_LIST_TITLE;
  public static String SYSTEMVARS_LIST_TITLE;

  public static String COMPILATION_NO_ERROR_MSG;
  public static String MESS_NOT_FOUND_MSG;
  public static String MESS_EXPRESSION_2;
  public static String MESS_EXPRESSION_3;

  /**
   * A key separate from MISSING_PROJECT_CRITERIA further down; only the latter has a binding
   * method in this class.
   */
  public static String MISSING_PROJECT;

  public static String MULTI_FILE_SELECTION_MSG;

  /** Templates */
  public static String TEMPLATE_USER_VAR_DESC;
  public static String TEMPLATE_LOGIN_VAR_DESC;
  public static String TEMPLATE_CURSOR_VAR_DESC;
  public static String TEMPLATE_DMY_DATE_FORMAT;
  public static String TEMPLATE_MDY_DATE_FORMAT;
  public static String TEMPLATE_YMD_DATE_FORMAT;

  /** Property strings */
  public static String OS_AUTHENTICATION_STRING;
  public static String TIMEOUT_STRING;
  public static String AUTO_UPDATE_CHECK_RATE_STRING;
  public static String AUTO_UPDATE_STREAM_STRING;

  /** Update dialog */
  public static String CREATE_NEW_PROJECT_BTN;
  public static String GET_PROJECT_FROM_SOURCE_CONTROL_BTN;

  /** Connection dialog */
  public static String CONNECTION_DIALOG;
  public static String CONNECTION_DIALOG_BTN;
  public static String CONNECTION_ALERT_DIALOG;
  public static String CONNECTION_PREF_DESCRIPTION;
  public static String HTTP_PREF_DESCRIPTION;
  public static String PROJECT_PROPERTIES_UPDATE_CONDITION;
  public static String LOCK_PREF_DESCRIPTION;

  public static String CHECK_CONNECTION;
  public static String CHECK_CONNECTION_TITLE;
  public static String CHECK_CONNECTION_SUCCESS;
  public static String CHECK_CONNECTION_FAILED;

  public static String SERVERDISCONNECTED;
  public static String SAVESERVERDISCONNECTED;

  /* FILE */
  public static String FILE;

  public static String GENERATED_PROGRAM_BTN;

  // ACTION
  public static String REFRESH_ACTION_TIP;
  public static String REFRESH_ACTION;
  public static String UNLOCK_ACTION;
  public static String LINK_WITH_EDITOR_ACTION;
  public static String UNLOCK_ACTION_LOG_MSG;

  /** Locked Files view */
  public static String LOCK_REFRESH_RATE_STRING;
  public static String LOCKED_FILES_VIEW_PROGRAM;
  public static String LOCKED_FILES_VIEW_COMPUTER;
  public static String LOCKED_FILES_VIEW_USER;
  public static String LOCKED_FILES_VIEW_DATE;
  public static String LOCKED_FILES_VIEW_PROJECT;

  /**
   * File properties
   */
  public static String FILE_PROPERTIES_VIEW_PROPERTIES;
  public static String FILE_PROPERTIES_VIEW_PROPERTY;
  public static String FILE_PROPERTIES_VIEW_VALUE;

  /** Filter internal API */
  public static String FILTER_INTERNAL_API;
  public static String FILTER_CONTAINING_PROPOSALS;

  public static String FIX_MISSING_PROJECT;
  /**
   * Raw pattern; reading it directly shows its markers unfilled. The same-named method below puts
   * folder in {0}, server in {1} and port in {2}.
   */
  public static String MISSING_PROJECT_CRITERIA;

  /**
   * The mixed-case name must stay exactly as it is, because lookup goes by the spelled field name;
   * the same holds for X3GlobalPreferencePage_description below.
   */
  public static String X3EditorPreferencePage_label_colors;

  public static String SELECT_CLIENT_SESSION;
  public static String SELECT_CLIENT_SESSION_TOOLTIP;

  public static String USE_HTTP_SERVER_PORT_STRING;
  public static String HTTP_SERVER_PORT_STRING;
  public static String ALLOW_UNLOCK_STRING;
  public static String ALLOW_UNLOCK_ALL_STRING;

  public static String SELECT_PROJECT;
  public static String SELECT_PROJECT_TOOLTIP;
  public static String SELECT_PROJECT_CONNECTED;
  public static String SELECT_PROJECT_NOTCONNECTED;

  public static String X3GlobalPreferencePage_description;

  /**
   * Raw pattern whose {0} is filled with the port by START_HTTP_SERVER_MSG(int) below.
   */
  public static String START_HTTP_SERVER_MSG;

  /** Properties view */
  public static String PROPERTIES_VIEW_DIALOG_TITLE;
  public static String PROPERTIES_VIEW_FILE;
  public static String PROPERTIES_VIEW_DESCRIPTION;
  public static String PROPERTIES_VIEW_MODULE;
  public static String PROPERTIES_VIEW_ACTIVITYCODE;
  public static String PROPERTIES_VIEW_DELIVEREDFILE;
  public static String PROPERTIES_VIEW_DELIVEREDFILENEEDAUTH;
  public static String PROPERTIES_VIEW_COMMENT;
  public static String PROPERTIES_VIEW_INFO;
  public static String PROPERTIES_VIEW_BRANCH_NAME;
  public static String PROPERTIES_VIEW_SAVE_FAILED;
  public static String PROPERTIES_VIEW_SAVE_FAILED_MSG;

  public static String LINKED_FILES_VIEW_OPEN;

  public static String ADD_WATCH_EXP;

  public static String MANDATORY_INFORMATION;

  public static String ATTACH_LABEL;

  public static String ATTACH_X3_PROCESS;
  public static String ATTACH_X3_PROCESS_TITLE;
  public static String ATTACH_X3_PROCESS_INFO;
  public static String ATTACH_X3_PROCESS_ALERT;

  /**
   * New fields can go anywhere in this list; only the match between field name and key decides
   * what text they get.
   */
  public static String USER_PARAMETERS;
  public static String X3_ENDPOINT;
  public static String X3_PARAMETERS;

  public static String USE_ECLIPSE_EDITOR;

  public static String USE_ECLIPSE_DEBUGGER;

  public static String USE_ECLIPSE_DEBUGGER_TRACE;

  public static String ECLIPSE_DEBUGGER_MACHINE;
  /**
   * None of the fields has an initializer, and the load depends on that. Static initializers run
   * in textual order, so an initializer on a field declared before the static block would be
   * overwritten by NLS, and one on a field declared after it would overwrite the loaded text.
   */
  public static String ECLIPSE_DEBUGGER_PORT;

  static {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, X3Messages.class);
  }

  /**
   * Shares its name with the field; Java keeps methods and fields apart, so the bare name inside
   * the body reads the pattern field. The parameter order differs from the marker order: server
   * comes first but fills {1}.
   */
  public static String MISSING_PROJECT_CRITERIA(String server, String folder, String port) {
    // Example: MISSING_PROJECT_CRITERIA("srv", "DEMO", "1234") binds {0}=DEMO, {1}=srv and
    // {2}=1234 in the loaded pattern.
    return NLS.bind(MISSING_PROJECT_CRITERIA, new Object[] {folder, server, port});
  }

  /**
   * Like the method above, this shares one name with its pattern field and fills that pattern's
   * {0}.
   */
  public static String START_HTTP_SERVER_MSG(int port) {
    // The int is boxed to an Integer and inserted as its plain string form, so a port of 8080
    // appears as 8080 with no locale grouping separator.
    return NLS.bind(START_HTTP_SERVER_MSG, port);
  }

}
