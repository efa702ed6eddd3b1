package org.eclipse.dltk.internal.ui.scriptview;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.dltk.internal.ui.navigator.ScriptExplorerContentProvider;
import org.eclipse.dltk.ui.DLTKUIPlugin;
import org.eclipse.dltk.ui.ModelElementSorter;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionContext;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class ScriptExplorerPart extends org.eclipse.ui.part.ViewPart {
	public static final int PROJECTS_AS_ROOTS = 1;
	public static final int WORKING_SETS_AS_ROOTS = 2;

	private TreeViewer viewer;
	private ScriptExplorerActionGroup actionGroup;
	private boolean flatLayout;
	/** Refreshes the tree after each workspace change (projects, folders and files added or removed) */
	private final IResourceChangeListener refresher = event -> {
		if (viewer != null && !viewer.getControl().isDisposed()) {
			viewer.getControl().getDisplay().asyncExec(() -> {
				if (!viewer.getControl().isDisposed()) {
					viewer.refresh();
				}
			});
		}
	};

	public TreeViewer getTreeViewer() {
		return viewer;
	}

	/** Projects are the roots (working sets are not shown). */
	public int getRootMode() {
		// Fixed at projects here, while the DLTK explorer lets the user switch to working sets as
		// roots.
		return PROJECTS_AS_ROOTS;
	}

	public boolean showWorkingSets() {
		return getRootMode() == WORKING_SETS_AS_ROOTS;
	}

	public void setFlatLayout(boolean enable) {
		this.flatLayout = enable;
		if (viewer != null && viewer.getContentProvider() instanceof ScriptExplorerContentProvider) {
			((ScriptExplorerContentProvider) viewer.getContentProvider()).setIsFlatLayout(enable);
			viewer.refresh();
		}
	}

	public boolean isFlatLayout() {
		return flatLayout;
	}

	public ScriptExplorerContentProvider createContentProvider() {
		return new ScriptExplorerContentProvider(getPreferenceStore().getBoolean("org.eclipse.dltk.ui.packages.cuchildren"));
	}

	protected IPreferenceStore getPreferenceStore() {
		return DLTKUIPlugin.getDefault().getPreferenceStore();
	}

	protected ScriptExplorerActionGroup getActionGroup() {
		return new ScriptExplorerActionGroup(this);
	}

	protected void setComparator() {
		viewer.setComparator(new ModelElementSorter());
	}

	public void createPartControl(Composite parent) {
		viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.setContentProvider(createContentProvider());
		final WorkbenchLabelProvider resources = new WorkbenchLabelProvider();
		viewer.setLabelProvider(new DecoratingLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				if (element instanceof org.eclipse.dltk.core.IModelElement) {
					return ((org.eclipse.dltk.core.IModelElement) element).getElementName();
				}
				return resources.getText(element);
			}

			public org.eclipse.swt.graphics.Image getImage(Object element) {
				Object resource = element instanceof org.eclipse.dltk.core.IModelElement
						? ((org.eclipse.dltk.core.IModelElement) element).getResource() : element;
				return resource == null ? null : resources.getImage(resource);
			}
		}, getSite().getWorkbenchWindow().getWorkbench().getDecoratorManager().getLabelDecorator()));
		setComparator();
		viewer.setInput(ResourcesPlugin.getWorkspace().getRoot());
		ResourcesPlugin.getWorkspace().addResourceChangeListener(refresher, IResourceChangeEvent.POST_CHANGE);
		// a double click opens a file in its editor, and opens or closes a container
		viewer.addDoubleClickListener(event -> {
			Object element = ((IStructuredSelection) event.getSelection()).getFirstElement();
			Object resource = element instanceof org.eclipse.dltk.core.IModelElement ? ((org.eclipse.dltk.core.IModelElement) element).getResource() : element;
			if (resource instanceof IFile) {
				try {
					IDE.openEditor(getSite().getPage(), (IFile) resource);
				} catch (PartInitException e) {
					DLTKUIPlugin.log(e);
				}
			} else if (element != null && viewer.isExpandable(element)) {
				viewer.setExpandedState(element, !viewer.getExpandedState(element));
			}
		});
		getSite().setSelectionProvider(viewer);
		actionGroup = getActionGroup();
		MenuManager menuManager = new MenuManager("#PopupMenu");
		menuManager.setRemoveAllWhenShown(true);
		menuManager.addMenuListener(manager -> {
			actionGroup.setContext(new ActionContext(viewer.getSelection()));
			actionGroup.fillContextMenu(manager);
		});
		Menu menu = menuManager.createContextMenu(viewer.getTree());
		viewer.getTree().setMenu(menu);
		getSite().registerContextMenu(menuManager, viewer);
		actionGroup.fillActionBars(getViewSite().getActionBars());
	}

	public void setFocus() {
		viewer.getControl().setFocus();
	}

	public void dispose() {
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(refresher);
		if (actionGroup != null) {
			actionGroup.dispose();
		}
		super.dispose();
	}
}
