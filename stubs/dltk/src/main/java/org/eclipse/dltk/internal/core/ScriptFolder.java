package org.eclipse.dltk.internal.core;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.dltk.core.IModelElement;
import org.eclipse.dltk.core.IScriptFolder;
import org.eclipse.dltk.core.ISourceModule;
import org.eclipse.dltk.core.ModelException;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class ScriptFolder extends ModelElement implements IScriptFolder {
	private final IContainer folder;

	public ScriptFolder(ModelElement parent, IContainer folder) {
		super(parent);
		this.folder = folder;
	}

	public String getElementName() {
		return folder.getName();
	}

	public int getElementType() {
		return SCRIPT_FOLDER;
	}

	public IResource getResource() {
		return folder;
	}

	public ISourceModule getSourceModule(String name) {
		return new SourceModule(this, folder.getFile(new org.eclipse.core.runtime.Path(name)));
	}

	public IModelElement[] getChildren() throws ModelException {
		return members(this, folder);
	}

	static IModelElement[] members(ModelElement parent, IContainer container) throws ModelException {
		return ProjectFragment.membersOf(parent, container);
	}
}
