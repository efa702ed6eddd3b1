package org.eclipse.dltk.ui.wizards;

import org.eclipse.dltk.core.IScriptProject;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public interface IBuildpathContainerPageExtension {
	void initialize(IScriptProject project, Object[] currentEntries);
}
