package org.eclipse.dltk.dbgp.commands;

import org.eclipse.dltk.dbgp.IDbgpProperty;
import org.eclipse.dltk.dbgp.exceptions.DbgpException;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public interface IDbgpPropertyCommands {
	/** The property (variable or expression) at the stack depth. */
	IDbgpProperty getProperty(String name, int stackDepth) throws DbgpException;

	boolean setProperty(String name, int stackDepth, String value) throws DbgpException;
}
