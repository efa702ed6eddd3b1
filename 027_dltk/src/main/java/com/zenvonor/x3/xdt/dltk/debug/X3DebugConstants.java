/*
 * Gathers the fixed strings that the X3 debug support shares between classes. These cover the ids
 * of the launch configuration type, the debugger and the debug model, the preference keys, the two
 * launch mode names, the names of extended engine commands and of the trace notification, and the
 * element and attribute names of X3 object data. It holds only constants, so it has no state and
 * needs no order of calls.
 */
package com.zenvonor.x3.xdt.dltk.debug;

/**
 * Debug-related constants
 */
public class X3DebugConstants {

	/**
	 * Id of the launch configuration type for JIT launches; a lookup by this id succeeds only if
	 * it matches the id the type is declared under.
	 */
	public static final String JIT_LAUNCH_CONFIGURATION_TYPE_ID = "com.zenvonor.x3.xdt.dltk.launching.X3JitLaunchConfigurationType";

	public static final String DBGP_DEBUGGER_KEY = "com.zenvonor.x3.xdt.dltk.debugger";
	
	public static final String DEBUG_MODEL_ID = "com.zenvonor.x3.xdt.dltk.debug.x3Model";
	
	/**
	 * Preference key for the selected debugging engine; X3DebugPreferenceInitializer gives it an
	 * empty string as its default.
	 */
	public static final String DEBUGGING_ENGINE_ID_KEY = "debugging_engine_id";

	/**
	 * Preference keys whose defaults X3DebugPreferenceInitializer sets: 100 for the child limit,
	 * an empty proxy host, port 9514, and 3600 for the disco rate.
	 */
	public static final String MAX_CHILDREN = "x3.debug.max_children";
	public static final String PROXY_HOST = "x3.debug.proxy.host";
	public static final String PROXY_PORT = "x3.debug.proxy.port";
	public static final String PROXY_DISCO_FREQUENCY = "x3.debug.proxy.disco.rate";
	
	/**
	 * Preference key that X3DebugPreferenceInitializer defaults to 4096.
	 */
	public static final String MAX_DATA = "x3.debug.max_data";

	/**
	 * Same value as the standard Eclipse debug launch mode string, so it can be compared directly
	 * with a launch's mode.
	 */
	public static final String DEBUG_LAUNCHING_MODE = "debug";
	
    public static final String RUN_LAUNCHING_MODE = "run";

	/*
	 * Specific commands
	 */
	public static final String MASKS_GET_COMMAND = "xcmd_x3_masks_get";
	/**
	 * Every engine command name and notification name in this class starts with xcmd_x3_.
	 */
	public static final String TABLES_GET_COMMAND = "xcmd_x3_tables_get";	
	public static final String MEMORY_GET_COMMAND = "xcmd_x3_memory_get";
	public static final String PROCESSES_GET_COMMAND = "xcmd_x3_processes_get";
	public static final String CLASSES_GET_COMMAND = "xcmd_x3_classes_get";
	public static final String SEQ_FILES_GET_COMMAND = "xcmd_x3_seq_files_get";

	/*
	 * Specific notifications
	 */
	public static final String TRACE_NOTIFICATION = "xcmd_x3_trace_line";

	/*
	 * The set of tracing commands
	 */
	public static final String TRACE_INIT_COMMAND = "xcmd_x3_trace_init";
	public static final String TRACE_STOP_COMMAND = "xcmd_x3_trace_stop";
	public static final String TRACE_DELETE_COMMAND = "xcmd_x3_trace_delete";
	public static final String TRACE_GET_COMMAND = "xcmd_x3_trace_get";

	public static final String CONTEXT_SET_DEPTH_COMMAND = "xcmd_x3_set_depth";

	public static final String CONTEXT_SET_DEBUG_LINE_OFFSET_COMMAND = "xcmd_x3_set_debug_line_offset";

	/*
	 * X3 object element tags
	 */
	public static final String MEMORY_TAG = "memory";
	public static final String MASK_TAG = "mask";
	public static final String TABLE_TAG = "table";
	public static final String CLASS_TAG = "class";
	public static final String PROCESS_TAG = "process";
	public static final String SEQ_FILE_TAG = "seqfile";

	/*
	 * X3 object attributes
	 */
	public static final String ATTR_TITLE = "title";
	public static final String ATTR_NAME = "name";
	public static final String ATTR_ABBREVIATION = "abbreviation";
	public static final String ATTR_FILE = "file";
	public static final String ATTR_KEY = "key";
	public static final String ATTR_COMMENT = "comment";
	public static final String ATTR_TYPE = "type";
	public static final String ATTR_USED = "used";
	public static final String ATTR_LOADED = "loaded";
	public static final String ATTR_MAX = "maximum";
	public static final String ATTR_SIZE = "size";
	/**
	 * ATTR_MASK has the same value as MASK_TAG, so a bare name of mask is an element or an
	 * attribute only by its position in the data.
	 */
	public static final String ATTR_MASK = "mask";
	public static final String ATTR_NUMBER = "number";
	public static final String ATTR_RANK1 = "rank1";
	public static final String ATTR_RANK2 = "rank2";
	public static final String ATTR_LOCK = "lock";
	public static final String ATTR_SYMBOL1 = "symbol1";
	public static final String ATTR_SYMBOL2 = "symbol2";
	public static final String ATTR_BUFFER1 = "buffer1";
	public static final String ATTR_BUFFER2 = "buffer2";
	public static final String ATTR_POSITION = "position";
	public static final String ATTR_CONTENT = "content";
	public static final String ATTR_BODY = "body";
	public static final String ATTR_ENCODING = "encoding";

}
