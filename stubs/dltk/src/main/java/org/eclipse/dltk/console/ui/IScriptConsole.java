package org.eclipse.dltk.console.ui;

import org.eclipse.dltk.console.IScriptInterpreter;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public interface IScriptConsole extends org.eclipse.ui.console.IConsole {
	IScriptInterpreter getInterpreter();

	void terminate();
}
