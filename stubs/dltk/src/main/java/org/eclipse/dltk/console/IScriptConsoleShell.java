package org.eclipse.dltk.console;

import java.io.IOException;
import java.util.List;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public interface IScriptConsoleShell {
	/** The completion proposals (ScriptConsoleCompletionProposal) of the command line at the position. */
	@SuppressWarnings("rawtypes")
	List getCompletions(String commandLine, int position) throws IOException;

	String getDescription(String commandLine, int position) throws IOException;

	String[] getNames(String type) throws IOException;

	void close() throws IOException;
}
