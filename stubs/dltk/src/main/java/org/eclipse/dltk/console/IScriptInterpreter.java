package org.eclipse.dltk.console;

import java.io.IOException;
import java.io.InputStream;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public interface IScriptInterpreter extends IScriptConsoleShell {
	int WAIT_NEW_COMMAND = 0;
	int WAIT_CONTINUE_COMMAND = 1;

	IScriptExecResult exec(String command) throws IOException;

	/** WAIT_NEW_COMMAND or WAIT_CONTINUE_COMMAND: which prompt comes next. */
	int getState();

	void consoleConnected(IScriptConsoleIO protocol);

	void addInitialListenerOperation(Runnable runnable);

	InputStream getInitialOutputStream();

	boolean isValid();

	void addCloseOperation(Runnable runnable);
}
