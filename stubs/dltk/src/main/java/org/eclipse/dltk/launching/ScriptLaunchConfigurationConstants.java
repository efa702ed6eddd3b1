package org.eclipse.dltk.launching;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class ScriptLaunchConfigurationConstants {
	public static final String ATTR_PROJECT_NAME = "project";
	public static final String ATTR_MAIN_SCRIPT_NAME = "mainScript";
	public static final String ATTR_SCRIPT_NATURE = "nature";
	public static final String ATTR_SCRIPT_ARGUMENTS = "scriptArguments";
	public static final String ATTR_INTERPRETER_ARGUMENTS = "interpreterArguments";
	public static final String ATTR_WORKING_DIRECTORY = "workingDirectory";
	public static final String ATTR_CONTAINER_PATH = "containerPath";
	public static final String ATTR_DLTK_DBGP_SESSION_ID = "dbgpSessionId";
	public static final String ATTR_DLTK_DBGP_HOST = "dbgpHost";
	public static final String ATTR_DLTK_DBGP_PORT = "dbgpPort";

	protected ScriptLaunchConfigurationConstants() {
	}
}
