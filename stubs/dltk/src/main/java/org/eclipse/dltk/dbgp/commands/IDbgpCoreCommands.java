package org.eclipse.dltk.dbgp.commands;

import org.eclipse.dltk.dbgp.breakpoints.DbgpBreakpointConfig;
import org.eclipse.dltk.dbgp.exceptions.DbgpException;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public interface IDbgpCoreCommands extends IDbgpPropertyCommands {
	/** Sets a feature of the engine (feature_set). */
	boolean setFeature(String name, String value) throws DbgpException;

	/** The source of a file of the engine (source -f uri). */
	String getSource(java.net.URI uri) throws DbgpException;

	String getSource(java.net.URI uri, int beginLine, int endLine) throws DbgpException;

	/** A line breakpoint in the file; the id the engine gives it. */
	String setLineBreakpoint(java.net.URI uri, int lineNumber, DbgpBreakpointConfig config) throws DbgpException;

	/** A breakpoint on an expression (in the file when the uri is not null); its id. */
	String setConditionalBreakpoint(java.net.URI uri, DbgpBreakpointConfig config) throws DbgpException;

	void updateBreakpoint(String id, DbgpBreakpointConfig config) throws DbgpException;

	void removeBreakpoint(String id) throws DbgpException;
}
