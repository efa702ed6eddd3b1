package org.eclipse.dltk.debug.core.model;

import org.eclipse.dltk.dbgp.IDbgpSession;
import org.eclipse.dltk.debug.core.IDebugOptions;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public interface IScriptDebugTarget extends org.eclipse.debug.core.model.IDebugTarget {
	IDbgpSession[] getSessions();

	IDebugOptions getOptions();

	String getSessionId();
}
