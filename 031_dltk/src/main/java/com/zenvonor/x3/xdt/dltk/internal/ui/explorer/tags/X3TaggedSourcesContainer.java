/*
 * Acts as a tree node that groups a script project's files under one tag. getChildren walks the
 * project's folders recursively and keeps files that carry the tag, or files with no tag when the
 * tag is UNTAGGED. Each kept file is returned as its source module when the model has one,
 * otherwise as the plain file. Viewers reach the label, image, children and parent through the
 * shared WorkbenchAdapterImpl from getAdapter, which delegates back to the container's own
 * methods.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.explorer.tags;

import com.zenvonor.x3.xdt.dltk.internal.core.X3ModelUtil;
import com.zenvonor.x3.xdt.internal.common.ui.X3PluginImages;

import java.util.HashSet;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.dltk.core.IModelElement;
import org.eclipse.dltk.core.IScriptProject;
import org.eclipse.dltk.core.ISourceModule;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.IWorkbenchAdapter;

public class X3TaggedSourcesContainer implements IAdaptable {

	protected static final IModelElement[] NO_CHILDREN = new IModelElement[0];

	/**
	 * The tag for this container.
	 */
	private X3Tag fTag;

	/**
	 * The project for this container.
	 */
	private IScriptProject fProject;

	/**
	 * One adapter serves every container; it holds no state and reads everything from the object
	 * it is given.
	 */
	private static WorkbenchAdapterImpl fgAdapterInstance = new WorkbenchAdapterImpl();

	/**
	 * Static class to implement <code>IWorkbenchAdapter</code>
	 */
	private static class WorkbenchAdapterImpl implements IWorkbenchAdapter {

		/*
		 * @see IWorkbenchAdapter#getChildren(Object)
		 */
		public Object[] getChildren(Object o) {
			if (o instanceof X3TaggedSourcesContainer) {
				X3TaggedSourcesContainer container = (X3TaggedSourcesContainer) o;
				return container.getChildren();
			}
			return new Object[0];
		}

		/*
		 * @see IWorkbenchAdapter#getImageDescriptor(Object)
		 */
		public ImageDescriptor getImageDescriptor(Object o) {
			if (o instanceof X3TaggedSourcesContainer) {
				X3TaggedSourcesContainer container = (X3TaggedSourcesContainer) o;
				return container.getImageDescriptor();
			}
			return null;
		}

		/*
		 * @see IWorkbenchAdapter#getLabel(Object)
		 */
		public String getLabel(Object o) {
			if (o instanceof X3TaggedSourcesContainer) {
				X3TaggedSourcesContainer container = (X3TaggedSourcesContainer) o;
				return container.getLabel();
			}
			return new String();
		}

		/*
		 * @see IWorkbenchAdapter#getParent(Object)
		 */
		public Object getParent(Object o) {
			if (o instanceof X3TaggedSourcesContainer) {
				X3TaggedSourcesContainer container = (X3TaggedSourcesContainer) o;
				return container.getProject();
			}
			return null;
		}
	}

	/**
	 * Creates a new tagged sources container for the given project and tag.
	 */
	public X3TaggedSourcesContainer(IScriptProject project, X3Tag tag) {
		super();
		// Only the project is checked; the tag is stored as given, but getLabel and the child
		// filter both call methods on it.
		Assert.isNotNull(project);
		fProject = project;
		fTag = tag;
	}

	/*
	 * @see IAdaptable#getAdapter(java.lang.Class)
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public Object getAdapter(Class adapter) {
		if (adapter == IWorkbenchAdapter.class) {
			return fgAdapterInstance;
		}
		// Every adapter type other than IWorkbenchAdapter yields null.
		return null;
	}

	/**
	 * Returns the files of the project that match this container's tag.
	 */
	public IAdaptable[] getChildren() {
		HashSet<Object> children = getChildren(fProject.getProject());
		// The helper returns null when there are no members, no checked tags or an exception, and
		// that becomes an empty array.
		return (children == null) ? NO_CHILDREN : children.toArray(new IAdaptable[children.size()]);
	}

	private HashSet<Object> getChildren(IContainer container) {
		IResource[] children = null;
		try {
			children = container.members();
			// When no tag is checked at all, the container reports no children, whatever its own
			// tag.
			if ((children == null) || (!X3TagManager.hasCheckedTags())) {
				return null;
			}
			// A HashSet drops duplicates but keeps no order, so children come back in unspecified
			// order.
			HashSet<Object> filteredChildren = new HashSet<>();
			for (int i = 0; i < children.length; i++) {
				if (children[i] instanceof IFile) {
					IFile file = (IFile) children[i];
					// A file is kept if the tag is UNTAGGED and the file has no tag, or if the tag
					// is another one and the file carries that tag; every other file is skipped.
					if (!((fTag.equals(X3Tag.UNTAGGED) && !X3TagManager.isResourceTagged(file))
							|| (!fTag.equals(X3Tag.UNTAGGED) && X3TagManager.isResourceTagged(file, fTag)))) {
						continue;
					}
					ISourceModule module = X3ModelUtil.getSourceModule(children[i]);
					if (module != null) {
						filteredChildren.add(module);
					} else {
						filteredChildren.add(file);
					}
				} else if (children[i] instanceof IFolder) {
					IFolder folder = (IFolder) children[i];
					HashSet<Object> folderChildren = getChildren(folder);
					if (folderChildren != null) {
						filteredChildren.addAll(folderChildren);
					}
				}
			}
			return filteredChildren;
		} catch (Exception ex) {
			return null;
		}
	}

	public String getLabel() {
		return fTag.getName();
	}

	public ImageDescriptor getImageDescriptor() {
		return X3PluginImages.DESC_OBJS_X3_FOLDER;
	}

	public IScriptProject getProject() {
		return fProject;
	}

}
