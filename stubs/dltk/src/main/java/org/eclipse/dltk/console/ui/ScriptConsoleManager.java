package org.eclipse.dltk.console.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class ScriptConsoleManager {
	private static final ScriptConsoleManager INSTANCE = new ScriptConsoleManager();

	public static ScriptConsoleManager getInstance() {
		return INSTANCE;
	}

	private IConsoleManager consoles() {
		return ConsolePlugin.getDefault().getConsoleManager();
	}

	/** The script consoles of the type that the console view holds. */
	public IScriptConsole[] getScriptConsoles(String consoleType) {
		List<IScriptConsole> found = new ArrayList<IScriptConsole>();
		for (IConsole console : consoles().getConsoles()) {
			if (console instanceof IScriptConsole && consoleType.equals(console.getType())) {
				found.add((IScriptConsole) console);
			}
		}
		return found.toArray(new IScriptConsole[found.size()]);
	}

	public void add(IScriptConsole console) {
		consoles().addConsoles(new IConsole[] { console });
		consoles().showConsoleView(console);
	}

	public void close(IScriptConsole console) {
		console.terminate();
		consoles().removeConsoles(new IConsole[] { console });
	}
}
