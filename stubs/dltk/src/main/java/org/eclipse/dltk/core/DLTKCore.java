package org.eclipse.dltk.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.dltk.internal.core.Model;
import org.eclipse.dltk.internal.core.ModelElementDelta;
import org.eclipse.dltk.internal.core.ScriptProject;
import org.eclipse.dltk.internal.core.SourceModule;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class DLTKCore {
	public static final String PLUGIN_ID = "org.eclipse.dltk.core";
	public static final boolean DEBUG = Boolean.getBoolean("dltk.debug");

	/** The model element of a project or a file; null for other resources. */
	public static IModelElement create(IResource resource) {
		if (resource instanceof IProject) {
			return create((IProject) resource);
		}
		if (resource instanceof IFile) {
			return createSourceModuleFrom((IFile) resource);
		}
		return null;
	}

	public static IScriptProject create(IProject project) {
		return project == null ? null : new ScriptProject(project);
	}

	public static ISourceModule createSourceModuleFrom(IFile file) {
		return file == null ? null : new SourceModule(new ScriptProject(file.getProject()), file);
	}

	private static final List<IElementChangedListener> listeners = new CopyOnWriteArrayList<IElementChangedListener>();
	private static IResourceChangeListener deltaProcessor;

	/**
	 * Tells the listener of the model's changes of the given kinds (POST_CHANGE: after each change of
	 * the workspace, the source modules added, removed, moved or changed in it).
	 */
	public static synchronized void addElementChangedListener(IElementChangedListener listener, int eventMask) {
		// A listener whose mask lacks POST_CHANGE is never added, so it gets no events. DLTK also
		// delivers reconcile and pre-build events.
		if ((eventMask & ElementChangedEvent.POST_CHANGE) == 0) {
			return;
		}
		listeners.add(listener);
		if (deltaProcessor == null) {
			deltaProcessor = event -> fire(event.getDelta());
			ResourcesPlugin.getWorkspace().addResourceChangeListener(deltaProcessor, IResourceChangeEvent.POST_CHANGE);
		}
	}

	public static void removeElementChangedListener(IElementChangedListener listener) {
		listeners.remove(listener);
	}

	/**
	 * The model delta of a workspace change: one child per source module added, removed (a move is
	 * both, each naming the other) or whose content changed; an added or removed folder or project is
	 * not looked into.
	 */
	private static void fire(IResourceDelta delta) {
		if (delta == null || listeners.isEmpty()) {
			return;
		}
		// Source module deltas hang directly under this model delta. DLTK nests them under
		// project, fragment and folder deltas.
		final ModelElementDelta root = new ModelElementDelta(new Model(), IModelElementDelta.CHANGED, IModelElementDelta.F_CHILDREN, null, null);
		final IWorkspaceRoot workspace = ResourcesPlugin.getWorkspace().getRoot();
		try {
			delta.accept(d -> {
				if (d.getResource().getType() != IResource.FILE) {
					return d.getKind() == IResourceDelta.CHANGED;
				}
				IFile file = (IFile) d.getResource();
				if (!DLTKLanguageManager.isSourceModule(file)) {
					return false;
				}
				int kind = d.getKind() == IResourceDelta.ADDED ? IModelElementDelta.ADDED
						: d.getKind() == IResourceDelta.REMOVED ? IModelElementDelta.REMOVED : IModelElementDelta.CHANGED;
				int flags = 0;
				if (kind == IModelElementDelta.CHANGED) {
					if ((d.getFlags() & IResourceDelta.CONTENT) == 0) {
						return false;
					}
					flags = IModelElementDelta.F_CONTENT | IModelElementDelta.F_PRIMARY_RESOURCE;
				}
				ISourceModule from = null;
				ISourceModule to = null;
				if ((d.getFlags() & IResourceDelta.MOVED_FROM) != 0) {
					flags |= IModelElementDelta.F_MOVED_FROM;
					from = createSourceModuleFrom(workspace.getFile(d.getMovedFromPath()));
				}
				if ((d.getFlags() & IResourceDelta.MOVED_TO) != 0) {
					flags |= IModelElementDelta.F_MOVED_TO;
					to = createSourceModuleFrom(workspace.getFile(d.getMovedToPath()));
				}
				root.addAffectedChild(new ModelElementDelta(createSourceModuleFrom(file), kind, flags, from, to));
				return false;
			});
		} catch (CoreException e) {
			org.eclipse.dltk.ui.DLTKUIPlugin.log(e);
		}
		if (root.getAffectedChildren().length > 0) {
			ElementChangedEvent event = new ElementChangedEvent(root);
			for (IElementChangedListener listener : listeners) {
				listener.elementChanged(event);
			}
		}
	}
}
