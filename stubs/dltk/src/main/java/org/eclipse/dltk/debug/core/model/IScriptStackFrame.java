package org.eclipse.dltk.debug.core.model;

import java.net.URI;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public interface IScriptStackFrame extends org.eclipse.debug.core.model.IStackFrame {
	IScriptThread getScriptThread();

	/** The depth of the frame: 0 for the top. */
	int getLevel();

	URI getSourceURI();

	String getWhere();
}
