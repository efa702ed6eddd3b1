package org.eclipse.dltk.internal.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.dltk.core.IModelElement;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class Model extends ModelElement {
	public Model() {
		super(null);
	}

	public String getElementName() {
		return "";
	}

	public int getElementType() {
		return SCRIPT_MODEL;
	}

	public IResource getResource() {
		return ResourcesPlugin.getWorkspace().getRoot();
	}

	/** One script project per open project of the workspace. */
	public IModelElement[] getChildren() {
		List<IModelElement> projects = new ArrayList<IModelElement>();
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			if (project.isOpen()) {
				projects.add(new ScriptProject(project));
			}
		}
		return projects.toArray(new IModelElement[projects.size()]);
	}
}
