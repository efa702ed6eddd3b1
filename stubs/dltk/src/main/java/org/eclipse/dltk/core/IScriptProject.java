package org.eclipse.dltk.core;

import org.eclipse.core.resources.IProject;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public interface IScriptProject extends IModelElement, IOpenable, IParent {
	IProject getProject();

	/** The language toolkit of the project's nature, or null. */
	IDLTKLanguageToolkit getLanguageToolkit();

	IProjectFragment[] getProjectFragments() throws ModelException;

	IProjectFragment getProjectFragment(org.eclipse.core.resources.IResource resource);
}
