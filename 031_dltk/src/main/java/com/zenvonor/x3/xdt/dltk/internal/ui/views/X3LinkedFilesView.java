/*
 * Lists in a tree the modules that the active editor's X3 source requires, each shown as the
 * module name plus the source file extension. The content provider follows workbench
 * post-selections and resets the viewer input to the active editor; setInput moves this view's
 * reconcile listener from the old ScriptEditor to the new one, and a reconcile of the shown module
 * schedules an asynchronous refresh in which getElements parses the module again and replaces the
 * provider's element set. Column widths, column order, sort state and the link-with-editor toggle
 * are written to the memento in saveState and read back from the memento given to init.
 * Double-click or the open action opens each selected entry in an editor of the current project.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.views;

import com.zenvonor.x3.xdt.common.core.X3FileType;
import com.zenvonor.x3.xdt.common.core.agent.client.XdtFileInfo;
import com.zenvonor.x3.xdt.common.ui.X3Messages;
import com.zenvonor.x3.xdt.common.ui.editor.EditorHelper;
import com.zenvonor.x3.xdt.dltk.internal.ui.editor.X3AbstractEditor;
import com.zenvonor.x3.xdt.dltk.parser.ast.X3ModuleDeclaration;
import com.zenvonor.x3.xdt.internal.common.ui.X3PluginImages;
import com.zenvonor.x3.xdt.internal.common.ui.views.X3ViewerSorter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.dltk.ast.declarations.ModuleDeclaration;
import org.eclipse.dltk.core.ElementChangedEvent;
import org.eclipse.dltk.core.IElementChangedListener;
import org.eclipse.dltk.core.IModelElement;
import org.eclipse.dltk.core.IModelElementDelta;
import org.eclipse.dltk.core.ISourceModule;
import org.eclipse.dltk.core.ScriptModelUtil;
import org.eclipse.dltk.core.SourceParserUtil;
import org.eclipse.dltk.internal.ui.editor.ScriptEditor;
import org.eclipse.dltk.internal.ui.text.IScriptReconcilingListener;
import org.eclipse.dltk.ui.DLTKUIPlugin;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ColumnLayoutData;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

public class X3LinkedFilesView extends ViewPart implements
		IDoubleClickListener, IScriptReconcilingListener {
	
	/**
	 * Memento key for linkWithAction's checked state, written in saveState and read in
	 * restoreState.
	 */
	private static final String TAG_LINK_WITH_EDITOR_STATE = "linkWithEditor";

	/** Program column index */
	public static final int PROGRAM_INDEX = 0;
	
	/** Viewer */
	private TreeViewer viewer;
	
	/** Sorter */
	private X3ViewerSorter sorter;
	
	private X3AbstractEditor editor;

	/**
	 * Kept from init, which the workbench calls before createPartControl, so the columns and
	 * sorter can read saved state; null when there is none.
	 */
	private IMemento memento;
	
	/**
	 * One name per column; its length fixes the number of columns, default layouts and the
	 * accepted length of a saved column order.
	 */
	private final String[] columnsNames = { X3Messages.LOCKED_FILES_VIEW_PROGRAM };

	/**
	 * Created in createActions; the toolbar, context menu and restoreState use them, so they must
	 * exist first.
	 */
	Action openAction;
	Action refreshAction;
	Action linkWithAction;
	
	public void createPartControl(Composite parent) {
		viewer = new TreeViewer(parent, SWT.MULTI | SWT.FULL_SELECTION);
		createColumns(viewer.getTree());
		viewer.getTree().setLinesVisible(true);
		LinkedFilesContentProvider contentProvider = new LinkedFilesContentProvider();
		viewer.setContentProvider(contentProvider);
		viewer.setLabelProvider(new LinkedFilesLabelProvider());
		viewer.setUseHashlookup(true);
		// The active editor, possibly null, becomes the first input; with no source module
		// getElements returns an empty array.
		IEditorPart editorPart = getActiveEditor();
		setInput(editorPart);
		// The sorter needs the columns created by createColumns, and createActions must run before
		// createToolbar, createContextMenu and restoreState, which all use the actions.
		createTableSorter();
		createActions();
		createToolbar();
		createContextMenu();
		restoreState();
		if (viewer != null)
			viewer.addDoubleClickListener(this);
	}

	public void dispose() {
		if (viewer != null)
			viewer.removeDoubleClickListener(this);
		super.dispose();
	}

	private void createTableSorter() {
		// Case-insensitive order by file code: "abc" and "ABD" compare as "ABC" against "ABD", so
		// "abc" comes first.
		final Comparator<XdtFileInfo> nameComparator = new Comparator<XdtFileInfo>() {
			public int compare(XdtFileInfo e1, XdtFileInfo e2) {
				return e1.getCode().toUpperCase()
						.compareTo(e2.getCode().toUpperCase());
			}
		};

		// One comparator per column, matched by index to the tree's columns.
		this.sorter = new X3ViewerSorter(this.viewer, this.viewer.getTree().getColumns(),
				new Comparator[] { nameComparator });

		if (memento != null)
			this.sorter.init(memento);
		this.viewer.setSorter(sorter);

	}

	public void setFocus() {
		this.viewer.getControl().setFocus();
	}

	@Override
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		super.init(site, memento);
		this.memento = memento;
	}

	protected TreeViewer getViewer() {
		return this.viewer;
	}

	protected Tree getTree() {
		return getViewer().getTree();
	}

	// ******************************************************************************************************
	// INIT PROCEDURES
	// ******************************************************************************************************

	protected void createColumns(Tree tree) {

		final TableLayout layout = new TableLayout();
		tree.setLayout(layout);
		tree.setHeaderVisible(true);
		// Saved widths where available, otherwise the 150-pixel defaults.
		final ColumnLayoutData[] ld = getSavedColumnData();
		for (int i = 0; i < columnsNames.length; i++) {
			layout.addColumnData(ld[i]);
			final TreeColumn tc = new TreeColumn(tree, SWT.NONE, i);
			tc.setText(columnsNames[i]);
			tc.setResizable(ld[i].resizable);
			tc.setMoveable(true);
		}

		// A saved order is applied only if it has exactly one entry per column; otherwise creation
		// order stays.
		int[] order = restoreColumnOrder(memento);
		if (order != null && order.length == columnsNames.length) {
			tree.setColumnOrder(order);
		}
	}

	/**
	 * @return column data
	 */
	public ColumnPixelData[] getSavedColumnData() {
		// For each resizable column a positive "columnWidth<i>" value from the memento replaces
		// the default width and disables trim, because saveState stores widths read from the live
		// columns; a missing, zero or negative value, or a null memento, keeps the default width
		// and its trim.
		ColumnPixelData[] defaultData = getDefaultColumnLayouts();
		ColumnPixelData[] result = new ColumnPixelData[defaultData.length];
		for (int i = 0; i < defaultData.length; ++i) {
			ColumnPixelData defaultPixelData = defaultData[i];
			boolean addTrim = defaultPixelData.addTrim;
			int width = defaultPixelData.width;
			if (defaultPixelData.resizable && memento != null) {
				final Integer widthInt = memento.getInteger("columnWidth" + i);
				if (widthInt != null && widthInt.intValue() > 0) {
					width = widthInt;
					addTrim = false;
				}
			}
			result[i] = new ColumnPixelData(width, defaultPixelData.resizable,
					addTrim);
		}
		return result;
	}

	protected ColumnPixelData[] getDefaultColumnLayouts() {
		ColumnPixelData[] datas = new ColumnPixelData[columnsNames.length];
		for (int i = 0; i < columnsNames.length; i++) {
			final int width = 150;
			// The width is fixed at 150, so every default column is resizable and adds trim.
			final boolean resizable = width > 0;
			datas[i] = new ColumnPixelData(width, resizable, resizable);
		}
		return datas;
	}

	/**
	 * Restore column order
	 * 
	 * @param memento
	 * @return column order
	 */
	private int[] restoreColumnOrder(IMemento memento) {
		// Returns null with no memento or when any child lacks "columnOrderIndex"; with no
		// children it returns an empty array, which createColumns rejects by length.
		if (memento == null) {
			return null;
		}
		IMemento[] children = memento.getChildren("columnOrder");
		if (children != null) {
			int n = children.length;
			int[] values = new int[n];
			for (int i = 0; i < n; i++) {
				Integer val = children[i].getInteger("columnOrderIndex");
				if (val == null) {
					return null;
				}
				values[i] = val.intValue();
			}
			return values;
		}
		return null;
	}

	/**
	 * Save the result in the given memento.
	 * 
	 * @param memento
	 */
	public void saveState(IMemento memento) {
		super.saveState(memento);
		// Sort state is stored by the sorter under its own keys.
		sorter.saveState(memento);

		// Widths come from the live columns when the tree is visible, otherwise from saved or
		// default values.
		ColumnPixelData[] data = getColumnData();
		for (int i = 0; i < data.length; ++i) {
			ColumnPixelData data2 = data[i];
			memento.putInteger("columnWidth" + i, data2.width);
		}

		Tree tree = getTree();
		int[] columnOrder = tree.getColumnOrder();
		// One "columnOrder" child per column, in the tree's current display order, which
		// restoreColumnOrder reads back in the same order.
		for (int i = 0; i < columnOrder.length; i++) {
			IMemento child = memento.createChild("columnOrder");
			child.putInteger("columnOrderIndex", columnOrder[i]);
		}
		boolean checked = linkWithAction.isChecked();
		memento.putBoolean(TAG_LINK_WITH_EDITOR_STATE, checked);
	}

	/**
	 * Restore last state
	 */
	public void restoreState() {
		try {
			// Checked only when a memento exists and holds Boolean.TRUE for the key; any exception
			// is swallowed and the action keeps the unchecked state set in createActions.
			boolean checked = (memento != null && Boolean.TRUE == memento
					.getBoolean(TAG_LINK_WITH_EDITOR_STATE));
			linkWithAction.setChecked(checked);
		} catch (Exception e) {
			// No error logging here
		}
	}

	/**
	 * @return column data
	 */
	public ColumnPixelData[] getColumnData() {
		ColumnPixelData[] defaultData = getSavedColumnData();
		Tree tree = getTree();
		// A disposed tree or one with zero width is ignored, so a hidden view saves its previous
		// widths rather than zeros; a single column of width 0 likewise keeps its saved value.
		if (tree != null && (tree.isDisposed() || tree.getBounds().width == 0)) {
			tree = null;
		}
		TreeColumn[] column = null;
		if (tree != null) {
			column = tree.getColumns();
		}
		ColumnPixelData[] result = new ColumnPixelData[defaultData.length];
		for (int i = 0; i < defaultData.length; ++i) {
			ColumnPixelData defaultPixelData = defaultData[i];
			int width = defaultData[i].width;
			if (column != null && i < column.length) {
				TreeColumn col = column[i];
				if (col.getWidth() > 0) {
					width = col.getWidth();
				}
			}
			result[i] = new ColumnPixelData(width, defaultPixelData.resizable,
					defaultPixelData.addTrim);
		}
		return result;
	}
	
	private void createToolbar() {
		// Only the open action goes on the toolbar; refresh is offered in the context menu.
		IToolBarManager mgr = getViewSite().getActionBars().getToolBarManager();
		addOpenAction(mgr);
	}

	private void addOpenAction(IContributionManager mgr) {
		mgr.add(new Separator());
		mgr.add(openAction);
	}
	
	/**
	 * Create all actions
	 */
	public void createActions() {
		this.openAction = new Action(X3Messages.LINKED_FILES_VIEW_OPEN) {
			public void run() {
				openInEditor();
			}
		};

		this.openAction.setImageDescriptor(X3PluginImages.LINKED_FILES_VIEW_OPEN);		
		
		this.refreshAction = new Action(X3Messages.REFRESH_ACTION) {
			public void run() {
				refreshList();
			}
		};
		this.refreshAction.setImageDescriptor(X3PluginImages.REFRESH);

		// Running it refreshes the viewer when this view's content provider is installed; its
		// checked state is persisted under TAG_LINK_WITH_EDITOR_STATE.
		this.linkWithAction = new Action(X3Messages.LINK_WITH_EDITOR_ACTION) {
			public void run() {
				if (viewer.getContentProvider() instanceof LinkedFilesContentProvider) {
					viewer.refresh();
				}
			}
		};
		this.linkWithAction.setImageDescriptor(X3PluginImages.LINK_WITH_EDITOR);
		this.linkWithAction.setChecked(false);
	}

	/**
	 * Refresh current list
	 */
	private void refreshList() {
		this.viewer.refresh();
	}
	
	/**
	 * Create context menu
	 */
	private void createContextMenu() {
		MenuManager menuMgr = new MenuManager();
		// The menu is emptied before each showing and rebuilt by fillContextMenu, so items are not
		// added twice.
		menuMgr.setRemoveAllWhenShown(true);

		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager mgr) {
				fillContextMenu(mgr);
			}
		});

		Menu menu = menuMgr.createContextMenu(this.viewer.getControl());

		this.viewer.getControl().setMenu(menu);
		// Registering lets other plug-ins contribute entries, with the viewer as selection
		// provider.
		getSite().registerContextMenu(menuMgr, this.viewer);
	}

	private void fillContextMenu(IMenuManager mgr) {
		mgr.add(this.refreshAction);
		addOpenAction(mgr);
	}

	public void doubleClick(DoubleClickEvent event) {
		// The open action reads the tree selection itself, so the event only decides whether
		// anything is selected.
		if (this.openAction != null && !event.getSelection().isEmpty()
				&& this.openAction.isEnabled())
			this.openAction.run();
	}

	/**
	 * Open a selected program in editor screen if possible
	 */
	private void openInEditor() {
		// Each selected XdtFileInfo is opened by its code in the project EditorHelper reports as
		// current; other items are skipped.
		TreeItem[] items = getTree().getSelection();
		for (final TreeItem item : items) {
			final Object element = item.getData();
			if (element != null && element instanceof XdtFileInfo) {
				XdtFileInfo fileInfo = (XdtFileInfo) element;
				IProject project = EditorHelper.getCurrentProject();
				EditorHelper.showEditor(project, fileInfo.getCode(), true);
			}
		}
	}

	/**
	 * Casts every element to XdtFileInfo, the only type the content provider returns; any index
	 * other than PROGRAM_INDEX gives no image and the text "unknown <index>".
	 */
	public class LinkedFilesLabelProvider extends LabelProvider implements
			ITableLabelProvider {
		public Image getColumnImage(Object object, int columnIndex) {
			XdtFileInfo fileInfo = (XdtFileInfo) object;

			switch (columnIndex) {
			case PROGRAM_INDEX:
				X3FileType type = X3FileType.getTypeFromName(fileInfo
						.getCode());
				return X3PluginImages.getImage(type);
			}
			return null;
		}

		public String getColumnText(Object object, int columnIndex) {
			XdtFileInfo fileInfo = (XdtFileInfo) object;
			switch (columnIndex) {
			case PROGRAM_INDEX:
				return fileInfo.getCode();
			}
			return "unknown " + columnIndex;
		}
	}

	class LinkedFilesContentProvider implements ITreeContentProvider,
			IElementChangedListener, ISelectionListener {

		private final Object[] NO_ELEMENT = new Object[0];
		/**
		 * Filled by collectElements and read by getElements and getChildren; the TreeSet keeps
		 * entries in XdtFileInfo's natural order and merges entries that compare equal.
		 */
		private final Set<XdtFileInfo> elements = Collections
				.synchronizedSet(new TreeSet<XdtFileInfo>());

		private final ISelectionService selectionService;

		public LinkedFilesContentProvider() {
			// Requires an active workbench window when the provider is built in createPartControl.
			ISelectionService service = PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getSelectionService();
			service.addPostSelectionListener(this);
			selectionService = service;
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

		public void dispose() {
			ISelectionService service = selectionService;
			// Unregisters from the same service it was added to in the constructor.
			service.removePostSelectionListener(this);
		}

		public Object[] getElements(Object parent) {
			// The parent is the viewer input; each call parses the module again, so every refresh
			// rebuilds the list, and if collectElements skips the module the set is returned as it
			// stands.
			ISourceModule module = getSourceModule(parent);
			if (module == null)
				return NO_ELEMENT;
			collectElements(module);
			return elements.toArray();
		}

		/**
		 * The list argument is ignored; only a refresh is scheduled.
		 */
		public void updateElementsList(ArrayList<IResource> list) {
			asyncRefresh();
		}

		public Object[] getChildren(Object parentElement) {
			// hasChildren is always false, so these are never requested for nested items and the
			// tree stays flat.
			return elements.toArray();
		}

		public Object getParent(Object element) {

			// Every entry's parent is the source module of the current input.
			if (element instanceof XdtFileInfo)
				return getSourceModule(X3LinkedFilesView.this.viewer.getInput());
			return null;
		}

		public boolean hasChildren(Object element) {
			return false;
		}

		public void elementChanged(ElementChangedEvent event) {
			final IModelElementDelta delta = event.getDelta();
			processDelta(delta);
			asyncRefresh();
		}

		/**
		 * Only the delta's own element is checked; a CHANGED source module is collected again, and
		 * other kinds, element types and child deltas are skipped.
		 */
		private void processDelta(IModelElementDelta delta) {
			final IModelElement element = delta.getElement();
			switch (element.getElementType()) {
			case IModelElement.SOURCE_MODULE: // source module
				if (delta.getKind() == IModelElementDelta.CHANGED) {
					collectElements((ISourceModule) element);
				}
				break;
			}
		}

		private void collectElements(ISourceModule cu) {
			// Collect only primary modules
			if (!ScriptModelUtil.isPrimary(cu)) {
				return;
			}
			if (!cu.exists()) {
				return;
			}
			Set<XdtFileInfo> links = new TreeSet<XdtFileInfo>();
			ModuleDeclaration decl = SourceParserUtil.getModuleDeclaration(cu);
			if (decl instanceof X3ModuleDeclaration) {
				X3ModuleDeclaration x3Decl = (X3ModuleDeclaration) decl;
				x3Decl.getRequiredModules();
				links.clear();
				for (String s : x3Decl.getRequiredModules()) {
					XdtFileInfo fileInfo = new XdtFileInfo();
					// Each required module name gets the source extension, so "abc" becomes
					// "abc.<extension>".
					fileInfo.setCode(s + "." + X3FileType.SOURCE_TYPE.getExtension()); 
					links.add(fileInfo);
				}
				// The new list replaces the previous one instead of being merged into it.
				elements.clear();
				elements.addAll(links);
			}
		}

		private boolean isPossibleStructuralChange(int flags) {
			if ((flags & 0x4001) == 1)
				return true;
			return false;
		}

		public void selectionChanged(IWorkbenchPart part, ISelection selection) {
			// Any post-selection in the window retargets the view to the active editor; setInput
			// does nothing if that editor is already the input.
			setInput(getActiveEditor());
		}
	}

	void setInput(Object newInput) {
		Object oldInput = this.viewer.getInput();
		// Compared by identity; when switching from editor A to B the reconcile listener is
		// removed from A and added to B, and inputs that are not ScriptEditors, including null,
		// get no listener.
		if (newInput != oldInput) {
			if (oldInput instanceof ScriptEditor)
				((ScriptEditor) oldInput).removeReconcileListener(this);
			if (newInput instanceof ScriptEditor)
				((ScriptEditor) newInput).addReconcileListener(this);
			this.viewer.setInput(newInput);
		}
	}

	private IEditorPart getActiveEditor() {
		// Null when there is no active page.
		IWorkbenchPage page = DLTKUIPlugin.getActivePage();
		if (page != null) {
			return page.getActiveEditor();
		}
		return null;
	}

	private void asyncRefresh() {
		// The refresh is queued on the UI thread, as SWT requires for widget access, and skipped
		// if the tree has been disposed meanwhile; refresh(true) also updates labels.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (viewer != null && !viewer.getTree().isDisposed())
					viewer.refresh(true);
			}
		});
	}

	public void aboutToBeReconciled() {
		// Nothing to do before reconciling
	}

	public void reconciled(ISourceModule module, boolean forced,
			IProgressMonitor progressMonitor) {
		// Only a reconcile of the very module shown, compared by identity, triggers a refresh.
		ISourceModule currentElement = getSourceModule(this.viewer.getInput());
		if (module == currentElement) {
			asyncRefresh();
		}
	}

	private ISourceModule getSourceModule(Object o) {
		// Editors resolve the model element of their editor input, and an editor with a null input
		// gives null; other adaptables are asked for an ISourceModule adapter, and anything else
		// gives null.
		if (o instanceof IEditorPart) {
			IEditorInput editorInput = ((IEditorPart) o).getEditorInput();
			if (editorInput != null)
				return DLTKUIPlugin.getEditorInputModelElement(editorInput);
		} else if (o instanceof IAdaptable)
			return ((IAdaptable) o)
					.getAdapter(ISourceModule.class);
		return null;
	}
}
