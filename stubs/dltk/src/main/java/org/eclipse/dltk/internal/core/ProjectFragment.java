/*
 * Fragment over a container that lists its members afresh and makes every file a source module.
 * DLTK lists only script folders under a fragment and keeps non-source files out of the model.
 */
package org.eclipse.dltk.internal.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.dltk.core.IModelElement;
import org.eclipse.dltk.core.IProjectFragment;
import org.eclipse.dltk.core.IScriptFolder;
import org.eclipse.dltk.core.ModelException;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class ProjectFragment extends ModelElement implements IProjectFragment {
	private final IContainer container;

	public ProjectFragment(ModelElement project, IContainer container) {
		super(project);
		this.container = container;
	}

	public String getElementName() {
		return container.getName();
	}

	public int getElementType() {
		return PROJECT_FRAGMENT;
	}

	public IResource getResource() {
		return container;
	}

	public int getKind() {
		return K_SOURCE;
	}

	public boolean isExternal() {
		return false;
	}

	public IScriptFolder getScriptFolder(String path) {
		IContainer folder = path == null || path.isEmpty() ? container : container.getFolder(new org.eclipse.core.runtime.Path(path));
		return new ScriptFolder(this, folder);
	}

	public IModelElement[] getChildren() throws ModelException {
		return membersOf(this, container);
	}

	static IModelElement[] membersOf(ModelElement parent, IContainer container) throws ModelException {
		List<IModelElement> children = new ArrayList<IModelElement>();
		try {
			for (IResource member : container.members()) {
				if (member instanceof IFolder) {
					children.add(new ScriptFolder(parent, (IFolder) member));
				} else if (member instanceof IFile) {
					children.add(new SourceModule(parent, (IFile) member));
				}
			}
		} catch (CoreException e) {
			throw new ModelException(e.getStatus());
		}
		return children.toArray(new IModelElement[children.size()]);
	}
}
