package org.eclipse.dltk.console;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class ScriptExecResult implements IScriptExecResult {
	private final String output;
	private final boolean error;

	public ScriptExecResult(String output, boolean error) {
		this.output = output;
		this.error = error;
	}

	public String getOutput() {
		return output;
	}

	public boolean isError() {
		return error;
	}
}
