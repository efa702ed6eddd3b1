/*
 * Adapts the script explorer view for X3. It always keeps the hierarchical layout and sorts source
 * modules by their underlying resources. It swaps in the filtered action group and, in root mode
 * 1, uses the X3 content provider. createPartControl adds a drop-down toolbar action for tags.
 * refreshViewer lets tag changes refresh only a project's tag containers, and getViewerPart finds
 * an already created instance of this view across all workbench windows.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.explorer;

import com.zenvonor.x3.xdt.dltk.internal.ui.X3UIMessages;
import com.zenvonor.x3.xdt.dltk.internal.ui.explorer.tags.X3TagListDialog;
import com.zenvonor.x3.xdt.dltk.internal.ui.explorer.tags.X3TaggedSourcesContainer;
import com.zenvonor.x3.xdt.dltk.internal.ui.explorer.tags.X3TagsMenu;
import com.zenvonor.x3.xdt.internal.common.ui.X3PluginImages;

import org.eclipse.dltk.core.IScriptProject;
import org.eclipse.dltk.internal.core.SourceModule;
import org.eclipse.dltk.internal.ui.navigator.ScriptExplorerContentProvider;
import org.eclipse.dltk.internal.ui.scriptview.ScriptExplorerActionGroup;
import org.eclipse.dltk.internal.ui.scriptview.ScriptExplorerPart;
import org.eclipse.dltk.ui.DLTKUIPlugin;
import org.eclipse.dltk.ui.ModelElementSorter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextService;

public class X3ExplorerPart extends ScriptExplorerPart {

	/**
	 * Sorts source modules by their resources, so they compare on the same terms as the plain
	 * files and folders listed beside them.
	 */
	protected class X3ExplorerElementSorter extends ModelElementSorter {
		@Override
		public int category(Object element) {
			return super.category(element);
		}

		@Override
		public int compare(Viewer viewer, Object e1, Object e2) {
			Object c1 = e1;
			if (e1 instanceof SourceModule) {
				c1 = ((SourceModule) e1).getResource();
			}
			Object c2 = e2;
			if (e2 instanceof SourceModule) {
				c2 = ((SourceModule) e2).getResource();
			}
			// If either side resolved to no resource, the original elements are compared instead.
			if (c1 != null && c2 != null) {
				return super.compare(viewer, c1, c2);
			} else {
				return super.compare(viewer, e1, e2);
			}
		}
	}

	protected class X3ExplorerWorkingSetAwareModelElementSorter extends
			X3ExplorerElementSorter {
		protected X3ExplorerWorkingSetAwareModelElementSorter() {
			super();
		}

		@Override
		public int compare(Viewer viewer, Object e1, Object e2) {
			// A working set is reported as equal to any element, so this comparator never ranks
			// working sets against anything.
			if (e1 instanceof IWorkingSet || e2 instanceof IWorkingSet) {
				return 0;
			} else {
				return super.compare(viewer, e1, e2);
			}
		}
	}

	@Override
	public void setFlatLayout(boolean enable) {
		// Ignores the requested value and always forces the hierarchical layout, matching
		// X3ExplorerContentProvider, which does the same.
		super.setFlatLayout(false);
	}

	/**
	 * Creates the X3 content provider in root mode 1, the default
	 * {@link ScriptExplorerContentProvider} otherwise.
	 */
	@Override
	public ScriptExplorerContentProvider createContentProvider() {
		// Read once when the provider is created; it decides whether members of source modules are
		// listed as children.
		final boolean showCUChildren = DLTKUIPlugin.getDefault()
				.getPreferenceStore()
				.getBoolean("org.eclipse.dltk.ui.packages.cuchildren");

		// Any other root mode falls back to the inherited provider, so tag folders and the X3
		// child filtering only appear in root mode 1.
		if (getRootMode() == 1) {
			return new X3ExplorerContentProvider(showCUChildren) {
				@Override
				protected IPreferenceStore getPreferenceStore() {
					return DLTKUIPlugin.getDefault().getPreferenceStore();
				}
			};
		} else {
			return super.createContentProvider();
		}
	}

	/**
	 * Uses the working-set-aware comparator when working sets are shown, otherwise the plain one;
	 * both order modules by resource.
	 */
	protected void setComparator() {
		if (showWorkingSets()) {
			X3ExplorerWorkingSetAwareModelElementSorter comparator = new X3ExplorerWorkingSetAwareModelElementSorter();
			comparator.setInnerElements(false);
			getTreeViewer().setComparator(comparator);
		} else {
			ModelElementSorter comparator = new X3ExplorerElementSorter();
			comparator.setInnerElements(false);
			getTreeViewer().setComparator(comparator);
		}
	}

	/**
	 * Supplies the action group that drops the layout and generate actions.
	 */
	protected ScriptExplorerActionGroup getActionGroup() {
		return new X3ExplorerActionGroup(this);
	}

	/**
	 * This method creates the tag part within the ToolBar.
	 * 
	 * @param parent
	 *            the parent widget
	 */
	@Override
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);

		final StructuredViewer viewer = getTreeViewer();
		// As a drop-down action, clicking the button opens the tag list dialog over the active
		// window's shell, while its arrow shows the menu built by X3TagsMenu.
		Action action = new Action(null, Action.AS_DROP_DOWN_MENU) {
			@Override
			public void run() {
				IWorkbenchWindow worbenchWindow = PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow();
				X3TagListDialog x3TagList = new X3TagListDialog(worbenchWindow
						.getShell(), viewer);
				x3TagList.open();
			}
		};

		action.setToolTipText(X3UIMessages.TAGS_ACTION_TOOLTIP);
		action.setImageDescriptor(X3PluginImages.DESC_TAGS_DROPDOWN);
		action.setMenuCreator(new X3TagsMenu(viewer));

		IActionBars actionBars = getViewSite().getActionBars();
		IToolBarManager tbm = actionBars.getToolBarManager();
		tbm.add(action);

		// Refreshes once after the part is built, so the tree is rebuilt through the content
		// provider chosen above.
		viewer.refresh();
	}

	/**
	 * Activates the explorer context.
	 */
	private void activateContext() {
		IContextService contextService = getSite().getService(
				IContextService.class);
		contextService
				.activateContext("org.eclipse.dltk.ui.scriptEditorScope");
	}

	/**
	 * Is called when a tag has changed and the viewer need to be refreshed.
	 * 
	 * @param project
	 *            the informational parameter to know which project is concerned
	 */
	public void refreshViewer(IScriptProject project) {
		StructuredViewer viewer = getTreeViewer();
		IContentProvider contentProvider = viewer.getContentProvider();

		// Only the X3 provider tracks tag containers; with any other provider the whole tree is
		// refreshed instead.
		if (contentProvider != null
				&& contentProvider instanceof X3ExplorerContentProvider) {
			X3TaggedSourcesContainer[] containers = ((X3ExplorerContentProvider) contentProvider)
					.getTaggedFilesContainers(project);
			// Each container is refreshed on its own, so its tagged children are fetched again; a
			// project with no containers, or a null project, refreshes nothing.
			for (X3TaggedSourcesContainer container : containers)
				viewer.refresh(container);
		} else {
			viewer.refresh();
		}
	}

	/**
	 * Retrieve the explorer context part.
	 * 
	 * @return the explorer context part.
	 */
	public static IWorkbenchPart getViewerPart() {
		for (IWorkbenchWindow worbenchWindow : PlatformUI.getWorkbench()
				.getWorkbenchWindows()) {
			for (IWorkbenchPage page : worbenchWindow.getPages()) {
				for (IViewReference view : page.getViewReferences()) {
					// With false, views that were never created are not restored, so only an X3
					// explorer that already exists is found.
					IWorkbenchPart part = view.getPart(false);
					if (part != null && part instanceof X3ExplorerPart) {
						return part;
					}
				}
			}
		}
		// Returns null when no X3 explorer exists in any window, so callers must check the result.
		return null;
	}
}
