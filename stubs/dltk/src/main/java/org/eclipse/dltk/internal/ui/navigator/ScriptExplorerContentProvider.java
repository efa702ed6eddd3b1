package org.eclipse.dltk.internal.ui.navigator;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.dltk.core.IModelElement;
import org.eclipse.dltk.core.IParent;
import org.eclipse.dltk.core.IScriptProject;
import org.eclipse.dltk.core.ISourceModule;
import org.eclipse.dltk.core.ModelException;
import org.eclipse.dltk.internal.core.Model;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.Viewer;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class ScriptExplorerContentProvider implements org.eclipse.jface.viewers.ITreeContentProvider {
	protected static final Object[] NO_CHILDREN = new Object[0];

	private final boolean provideMembers;
	private boolean flatLayout;

	public ScriptExplorerContentProvider(boolean provideMembers) {
		this.provideMembers = provideMembers;
	}

	protected IPreferenceStore getPreferenceStore() {
		return null;
	}

	/**
	 * The flat-layout flag is only stored in this stub and getChildren never reads it; DLTK's
	 * provider uses it to list folders either flat or nested.
	 */
	public void setIsFlatLayout(boolean state) {
		this.flatLayout = state;
	}

	public boolean isFlatLayout() {
		return flatLayout;
	}

	/** The model's projects, a project's fragments, a folder's members, a module's members. */
	public Object[] getChildren(Object parentElement) {
		try {
			if (parentElement instanceof ISourceModule && !provideMembers) {
				return NO_CHILDREN;
			}
			if (parentElement instanceof IScriptProject) {
				return getProjectFragments((IScriptProject) parentElement);
			}
			if (parentElement instanceof IParent) {
				return ((IParent) parentElement).getChildren();
			}
			if (parentElement instanceof IContainer) {
				return ((IContainer) parentElement).members();
			}
		} catch (CoreException e) {
			return NO_CHILDREN;
		}
		return NO_CHILDREN;
	}

	protected Object[] getProjectFragments(IScriptProject project) throws ModelException {
		return project.getProjectFragments();
	}

	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof org.eclipse.core.resources.IWorkspaceRoot) {
			return new Model().getChildren();
		}
		return getChildren(inputElement);
	}

	public Object getParent(Object element) {
		if (element instanceof IModelElement) {
			return ((IModelElement) element).getParent();
		}
		if (element instanceof org.eclipse.core.resources.IResource) {
			return ((org.eclipse.core.resources.IResource) element).getParent();
		}
		return null;
	}

	public boolean hasChildren(Object element) {
		if (element instanceof ISourceModule) {
			return provideMembers;
		}
		return element instanceof IParent || element instanceof IContainer;
	}

	/**
	 * This method is empty in this stub, so the provider does not follow model changes on its own;
	 * DLTK's provider registers here for model element changes.
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	public void dispose() {
	}
}
