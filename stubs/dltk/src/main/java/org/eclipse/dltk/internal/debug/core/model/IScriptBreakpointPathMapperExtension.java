package org.eclipse.dltk.internal.debug.core.model;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public interface IScriptBreakpointPathMapperExtension extends org.eclipse.dltk.debug.core.model.IScriptBreakpointPathMapper {
	void clearCache();
}
