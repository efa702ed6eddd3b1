package com.zenvonor.x3.xdt.dltk.internal.ui.explorer;

import com.zenvonor.x3.xdt.dltk.internal.ui.explorer.tags.X3Tag;
import com.zenvonor.x3.xdt.dltk.internal.ui.explorer.tags.X3TagManager;
import com.zenvonor.x3.xdt.dltk.internal.ui.explorer.tags.X3TaggedSourcesContainer;

import java.util.ArrayList;
import java.util.HashSet;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.dltk.core.DLTKCore;
import org.eclipse.dltk.core.IModelElement;
import org.eclipse.dltk.core.IOpenable;
import org.eclipse.dltk.core.IScriptFolder;
import org.eclipse.dltk.core.IScriptProject;
import org.eclipse.dltk.core.ISourceModule;
import org.eclipse.dltk.internal.core.ExternalProjectFragment;
import org.eclipse.dltk.internal.core.ExternalScriptFolder;
import org.eclipse.dltk.internal.core.Model;
import org.eclipse.dltk.internal.ui.navigator.ScriptExplorerContentProvider;
import org.eclipse.dltk.internal.ui.scriptview.BuildPathContainer;

/**
 * Content provider for the package explorer part of the Script views.
 */
public class X3ExplorerContentProvider extends ScriptExplorerContentProvider {

	/**
	 * Tag containers handed out by getChildren, kept so the part can refresh them by project.
	 */
	private HashSet<X3TaggedSourcesContainer> tagSet = new HashSet<X3TaggedSourcesContainer>();

	/**
	 * Creates a new X3ExplorerContentProvider.
	 * 
	 * @param provideMembers
	 *            if <code>true</code> the members in compilation units are
	 *            shown.
	 */
	public X3ExplorerContentProvider(boolean provideMembers) {
		super(provideMembers);
		// the X3 explorer always uses the hierarchical layout
		setIsFlatLayout(false);
	}

	@Override
	public void setIsFlatLayout(boolean state) {
		// Always forces the hierarchical layout, whatever state the caller asks for.
		super.setIsFlatLayout(false);
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	/**
	 * Builds the X3 tree: restores tag state for projects, lists container members directly, and
	 * adds one container per checked tag when tags are shown as folders.
	 */
	@Override
	public Object[] getChildren(Object parentElement) {
		// get the preference value and evaluate if tags should be shown as
		// folders
		boolean tagsShownAsFolders = X3TagManager.isTagShownAsFolder();

		Object[] children = null;
		try {
			// Restore states of files and folders
			if (parentElement instanceof Model) {
				Model model = (Model) parentElement;
				IModelElement[] elements = model.getChildren();
				for (IModelElement element : elements) {
					if (element instanceof IScriptProject) {
						IScriptProject scriptProject = (IScriptProject) element;
						X3TagManager.restoreState(scriptProject.getProject());
					}
				}
			}
			if (parentElement instanceof IScriptProject) {
				IScriptProject scriptProject = (IScriptProject) parentElement;
				X3TagManager.restoreState(scriptProject.getProject());
			}
			// Tag containers supply their own children and skip the file filtering below.
			if (parentElement instanceof X3TaggedSourcesContainer) {
				// return the tagged files & folders
				return ((X3TaggedSourcesContainer) parentElement).getChildren();
			}
			// The branch covers source modules, anything that is not openable, and external
			// fragments.
			if (parentElement instanceof ISourceModule
					|| !(parentElement instanceof IOpenable)
					|| parentElement instanceof ExternalProjectFragment) {
				// source modules or folder
				if (parentElement instanceof IFolder) {
					// manage folders right : display folder's contents
					children = ((IFolder) parentElement).members();
				} else {
					children = super.getChildren(parentElement);
				}
			} else if (parentElement instanceof IOpenable) {
				if (parentElement instanceof ExternalScriptFolder) {
					children = super.getChildren(parentElement);
				} else {
					IResource resource = ((IOpenable) parentElement)
							.getResource();
					if (resource instanceof IContainer) {
						// resolve all the children
						IResource[] resChildren = ((IContainer) resource)
								.members();
						ArrayList<Object> returnChildren = new ArrayList<Object>();

						for (IResource resourceItem : resChildren) {
							// Resources with no model element are added as raw resources so plain
							// files and folders still appear.
							IModelElement modelElement = DLTKCore
									.create(resourceItem);

							if (modelElement != null) {
								// do not show if it is a script folder &
								// tags
								// must be shown as folders
								if (!(modelElement instanceof IScriptFolder)
										|| !tagsShownAsFolders)
									returnChildren.add(modelElement);
							} else {
								returnChildren.add(resourceItem);
							}
						}

						if (parentElement instanceof IScriptProject) {
							// resolve build paths containers
							IScriptProject project = (IScriptProject) parentElement;
							// Build path containers appear only when tags are not shown as
							// folders.
							for (Object modelElement : getProjectFragments(project)) {
								// do not show if tags should be shown as folder
								if (modelElement instanceof BuildPathContainer
										&& !tagsShownAsFolders)
									returnChildren.add(modelElement);
							}

							// remove all existing taged source container for
							// the associated project
							removeTaggedFilesContainers(project);

							if (X3TagManager.hasCheckedTags()
									&& tagsShownAsFolders) {
								// add tags to the project
								HashSet<X3Tag> tags = X3TagManager
										.getCheckedTags();
								for (X3Tag tag : tags) {
									X3TaggedSourcesContainer ctn = new X3TaggedSourcesContainer(
											project, tag);
									returnChildren.add(ctn);
									addTaggedFilesContainer(project, ctn);
								}
							}
						}
						children = returnChildren.toArray();
					}
				}
			}
		} catch (CoreException e) {
			// this method isn't allowed to throw a CoreException so we ignore
			// the underlying problem
		}
		if (children != null) {
			if (X3TagManager.hasCheckedTags() && tagsShownAsFolders) {
				// if tags are checked and should be shown as folders then
				// remove all tagged files
				HashSet<Object> filteredChildren = new HashSet<Object>();
				for (int i = 0; i < children.length; ++i) {
					Object child = children[i];
					// Files and source modules are dropped here because they are reached through
					// the tag containers instead.
					if (!(child instanceof IFile)
							&& !(child instanceof ISourceModule))
						filteredChildren.add(child);
				}
				children = filteredChildren
						.toArray(new Object[filteredChildren.size()]);
				return children;
			}
			return children;
		}
		return NO_CHILDREN;
	}

	/**
	 * Retrieves all the X3TaggedSourcesContainer associated to a script
	 * project.
	 *
	 * @param project
	 * @return All associated X3TaggedSourcesContainer.
	 */
	public X3TaggedSourcesContainer[] getTaggedFilesContainers(
			IScriptProject project) {
		HashSet<X3TaggedSourcesContainer> containers = new HashSet<X3TaggedSourcesContainer>();

		for (X3TaggedSourcesContainer container : tagSet) {
			if (container != null) {
				if (project != null && project.equals(container.getProject()))
					containers.add(container);
			}
		}
		return containers
				.toArray(new X3TaggedSourcesContainer[containers.size()]);
	}

	/**
	 * Adds a X3TaggedSourcesContainer to the tagSet.
	 * 
	 * @param project
	 * @param container
	 */
	private void addTaggedFilesContainer(IScriptProject project,
			X3TaggedSourcesContainer container) {
		tagSet.add(container);
	}

	/**
	 * Removes all X3TaggedSourcesContainer of the given project from the
	 * tagSet.
	 * 
	 * @param project
	 */
	private void removeTaggedFilesContainers(IScriptProject project) {
		HashSet<X3TaggedSourcesContainer> containers = new HashSet<X3TaggedSourcesContainer>();

		// find all the container for this project
		for (X3TaggedSourcesContainer container : tagSet) {
			// A null container or a container with a null project would throw here, unlike in
			// getTaggedFilesContainers.
			if (container.getProject().equals(project))
				containers.add(container);
		}

		// remove the containers
		for (X3TaggedSourcesContainer container : containers)
			tagSet.remove(container);
	}

}
