package org.eclipse.dltk.launching;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class LaunchingMessages {
	/**
	 * Fixed English here; DLTK fills these from its message bundle.
	 */
	public static String AbstractScriptLaunchConfigurationDelegate_startingLaunchConfiguration = "Starting {0}";
	public static String AbstractScriptLaunchConfigurationDelegate_generatingInterpreterConfiguration = "Generating the interpreter configuration";
	public static String AbstractScriptLaunchConfigurationDelegate_gettingInterpreterRunner = "Getting the interpreter runner";
	public static String AbstractScriptLaunchConfigurationDelegate_executingRunner = "Executing the runner";
}
