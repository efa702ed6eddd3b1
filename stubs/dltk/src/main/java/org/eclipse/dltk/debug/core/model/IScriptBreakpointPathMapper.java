package org.eclipse.dltk.debug.core.model;

import java.net.URI;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public interface IScriptBreakpointPathMapper {
	/** The URI that the engine knows for a file of the workspace. */
	URI map(URI uri);
}
