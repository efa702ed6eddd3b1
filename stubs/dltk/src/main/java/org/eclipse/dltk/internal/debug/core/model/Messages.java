package org.eclipse.dltk.internal.debug.core.model;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class Messages {
	public static String ErrorSetupDeferredBreakpoints = "Cannot set the deferred breakpoints: {0}";
	public static String ScriptStackFrame_globalVariables = "Global Variables";
	public static String ScriptStackFrame_classVariables = "Class Variables";
}
