package org.eclipse.dltk.internal.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.dltk.core.IModelElement;
import org.eclipse.dltk.core.IProjectFragment;
import org.eclipse.dltk.core.IScriptProject;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class ScriptProject extends ModelElement implements IScriptProject {
	private final IProject project;

	public ScriptProject(IProject project) {
		// The parent is null here, while in DLTK a script project's parent is the model.
		super(null);
		this.project = project;
	}

	public org.eclipse.dltk.core.IDLTKLanguageToolkit getLanguageToolkit() {
		return org.eclipse.dltk.core.DLTKLanguageManager.getLanguageToolkit(this);
	}

	public IProject getProject() {
		return project;
	}

	public String getElementName() {
		return project.getName();
	}

	public int getElementType() {
		return SCRIPT_PROJECT;
	}

	public IResource getResource() {
		return project;
	}

	/** The project itself is the one source fragment. */
	public IProjectFragment[] getProjectFragments() {
		return new IProjectFragment[] { new ProjectFragment(this, project) };
	}

	/** The fragment of a folder or of the project itself. */
	public IProjectFragment getProjectFragment(IResource resource) {
		return new ProjectFragment(this, resource instanceof org.eclipse.core.resources.IContainer
				? (org.eclipse.core.resources.IContainer) resource : project);
	}

	public IModelElement[] getChildren() {
		return getProjectFragments();
	}
}
