package org.eclipse.dltk.console.ui;

import org.eclipse.dltk.console.ScriptConsolePrompt;
import org.eclipse.jface.preference.IPreferenceStore;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public abstract class ScriptConsoleFactoryBase implements org.eclipse.ui.console.IConsoleFactory {
	protected abstract IScriptConsole createConsoleInstance();

	protected abstract IPreferenceStore getPreferenceStore();

	protected abstract ScriptConsolePrompt makeInvitation();

	/** Adds the console to the console view and shows it. */
	protected void registerAndOpenConsole(ScriptConsole console) {
		ScriptConsoleManager.getInstance().add(console);
	}

	public void openConsole() {
		IScriptConsole console = createConsoleInstance();
		if (console instanceof ScriptConsole) {
			registerAndOpenConsole((ScriptConsole) console);
		}
	}
}
