package org.eclipse.dltk.console.ui;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public interface IScriptConsoleViewer {
	/** The command being typed after the prompt. */
	String getCommandLine();

	/** The offset of the command line in the console document. */
	int getCommandLineOffset();
}
