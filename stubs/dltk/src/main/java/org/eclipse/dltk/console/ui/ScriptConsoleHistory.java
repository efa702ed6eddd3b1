package org.eclipse.dltk.console.ui;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class ScriptConsoleHistory {
	private static final String SEPARATOR = "\n";
	private final List<String> commands = new ArrayList<String>();

	public void add(String command) {
		if (!command.isEmpty() && (commands.isEmpty() || !commands.get(commands.size() - 1).equals(command))) {
			commands.add(command);
		}
	}

	public List<String> getCommands() {
		return commands;
	}

	/** The commands, one a line. */
	public String saveState() {
		return String.join(SEPARATOR, commands);
	}

	public void restoreState(String state) {
		commands.clear();
		for (String command : state.split(SEPARATOR)) {
			add(command);
		}
	}
}
