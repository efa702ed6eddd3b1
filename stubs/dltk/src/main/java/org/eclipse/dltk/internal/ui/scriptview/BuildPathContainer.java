package org.eclipse.dltk.internal.ui.scriptview;

import org.eclipse.dltk.core.IScriptProject;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class BuildPathContainer {
	private final IScriptProject project;

	public BuildPathContainer(IScriptProject project) {
		this.project = project;
	}

	public IScriptProject getScriptProject() {
		return project;
	}
}
