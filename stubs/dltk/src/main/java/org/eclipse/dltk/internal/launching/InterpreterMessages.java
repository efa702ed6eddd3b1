package org.eclipse.dltk.internal.launching;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class InterpreterMessages {
	public static String DebuggingEngineRunner_launching = "Launching debugging engine";
	public static String errDbgpServiceNotAvailable = "The DBGP service is not available";
}
