package org.eclipse.dltk.debug.core;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class DebugOption {
	/** The engine answers commands asynchronously. */
	public static final IDebugOptions.BooleanOption DBGP_ASYNC = new IDebugOptions.BooleanOption("DBGP_ASYNC", true);
	/** The engine may move a breakpoint to another line; the marker follows. */
	public static final IDebugOptions.BooleanOption DBGP_BREAKPOINT_UPDATE_LINE_NUMBER = new IDebugOptions.BooleanOption(
			"DBGP_BREAKPOINT_UPDATE_LINE_NUMBER", false);
}
