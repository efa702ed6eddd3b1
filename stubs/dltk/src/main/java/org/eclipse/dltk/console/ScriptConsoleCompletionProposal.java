package org.eclipse.dltk.console;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class ScriptConsoleCompletionProposal {
	private final String insert;
	private final String display;
	private final String type;

	/** The typed text that the proposal replaces, the text it proposes, and its kind. */
	public ScriptConsoleCompletionProposal(String insert, String display, String type) {
		this.insert = insert;
		this.display = display;
		this.type = type;
	}

	public String getInsert() {
		return insert;
	}

	public String getDisplay() {
		return display;
	}

	public String getType() {
		return type;
	}
}
