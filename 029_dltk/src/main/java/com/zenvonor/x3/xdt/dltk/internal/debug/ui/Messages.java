/*
 * Holds the localized UI strings as public static fields. At class load, the static initializer
 * has NLS fill each field from the entry with the same name in the messages bundle of this
 * package, so field names and bundle keys must match exactly. The private constructor prevents
 * instances.
 */
package com.zenvonor.x3.xdt.dltk.internal.debug.ui;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.zenvonor.x3.xdt.dltk.internal.debug.ui.messages"; //$NON-NLS-1$
	public static String X3AddWatchpointDialog_expressionLabel;
	public static String X3AddWatchpointDialog_title;
	public static String X3AddWatchpointDialog_watchpointError;
	public static String X3AddConditionalBrkpDialog_title;
	public static String X3AddBreakpointAction_unableToCreateBreakpoint;
	public static String X3Breakpoint_condition_title;
	public static String ACTIVATE_TRACING;
	public static String ACTIVATE_SERVER_TRACING;
    public static String GET_SERVER_TRACE;
	public static String COPY_TO_CLIPBOARD;
	public static String SAVE;
	public static String CLEAR;
	/**
	 * Bound with two arguments by the model presentation: {0} receives the language name and {1}
	 * the breakpoint expression.
	 */
	public static String X3DebugModelPresentation_breakpointText1;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
