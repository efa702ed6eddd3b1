package org.eclipse.dltk.console;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class ScriptConsolePrompt {
	private final String newCommand;
	private final String continueCommand;
	private boolean mode = true;

	public ScriptConsolePrompt(String newCommand, String continueCommand) {
		this.newCommand = newCommand;
		this.continueCommand = continueCommand;
	}

	/** true for a new command, false to continue one. */
	public void setMode(boolean newCommandMode) {
		this.mode = newCommandMode;
	}

	public String toString() {
		return mode ? newCommand : continueCommand;
	}
}
