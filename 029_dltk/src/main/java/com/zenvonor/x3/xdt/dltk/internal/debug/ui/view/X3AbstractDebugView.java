/*
 * Builds a table-based debug view whose column widths, column order and optional sort state are
 * kept across sessions in the view's memento. createViewer creates the table, lays out the columns
 * from saved or default widths, connects the subclass's content provider to the shared content
 * manager as input, and lets subclasses adjust the viewer before any sorter is attached. saveState
 * writes the sorter state, one width per column index and one child entry per display position.
 * createColumns, getSavedColumnData and createTableSorter read these entries back the next time
 * the view is built. Subclasses supply the column definitions and the content provider, and the
 * viewer is refreshed each time the view becomes visible.
 */
package com.zenvonor.x3.xdt.dltk.internal.debug.ui.view;

import com.zenvonor.x3.xdt.common.ui.utils.X3BasicComparator;
import com.zenvonor.x3.xdt.common.ui.utils.X3SortableColumn;
import com.zenvonor.x3.xdt.internal.common.ui.views.X3ViewerSorter;

import java.util.Comparator;

import org.eclipse.debug.ui.AbstractDebugView;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IMemento;

public abstract class X3AbstractDebugView extends AbstractDebugView {

	/**
	 * One content manager shared by every view; it is the viewer input, and subclass content
	 * providers query it for their element lists.
	 */
	protected final X3DebugViewContentManager debugViewContentMgr = X3DebugViewContentManager.getDefault();
	private TableViewer viewer;
	private X3ViewerSorter sorter;
	/**
	 * Set once at construction; when false no sorter is created, so sorter stays null and
	 * saveState writes no sort state.
	 */
	private boolean sortable;

	protected abstract X3SortableColumn[] getColumns();

	protected abstract X3BasicDebugViewContentProvider getContentProvider();

	public X3AbstractDebugView(boolean sortable) {
		super();
		this.sortable = sortable;
	}

	protected Viewer createViewer(Composite parent) {

		this.viewer = new TableViewer(parent, SWT.MULTI | SWT.FULL_SELECTION);
		createColumns(viewer.getTable());
		viewer.getTable().setLinesVisible(true);
		X3BasicDebugViewContentProvider contentProvider = getContentProvider();
		viewer.setContentProvider(contentProvider);
		viewer.setLabelProvider(new X3DebugViewLabelProvider());
		viewer.setUseHashlookup(true);
		// The input object is the shared manager itself, so the content provider ignores it and
		// reads lists from debugViewContentMgr.
		viewer.setInput(debugViewContentMgr);

		// provide the opportunity for subclasses to do viewer configuration
		// right after the viewer is created
		postCreateViewer(viewer);

		// The sorter is attached after postCreateViewer, so subclass configuration is in place
		// before sorting first runs.
		if (sortable) {
			createTableSorter();
		}
		return viewer;
	}

	protected void postCreateViewer(TableViewer viewer) {
	}

	private void createColumns(Table table) {

		TableLayout layout = new TableLayout();
		table.setLayout(layout);
		table.setHeaderVisible(true);

		final X3SortableColumn[] columns = getColumns();
		final ColumnPixelData[] savedColumnData = getSavedColumnData();

		for (int i = 0; i < columns.length; i++) {
			// savedColumnData is built from the same getColumns array, so index i lines up with
			// columns[i].
			layout.addColumnData(savedColumnData[i]);
			TableColumn tc = new TableColumn(table, SWT.NONE, i);
			if (columns[i].isNumber()) {
				tc.setAlignment(SWT.RIGHT);
			}
			tc.setText(columns[i].getTitle());
			tc.setResizable(savedColumnData[i].resizable);
			tc.setMoveable(true);

		}

		// restore the old column order if there is one to be restored
		// and if it there is exactly one entry per column
		int[] order = restoreColumnOrder(getMemento());
		// A saved order whose length differs from the current column count is ignored, because SWT
		// rejects a column order of the wrong length.
		if (order != null && order.length == columns.length) {
			table.setColumnOrder(order);
		}
	}

	/**
	 * Reads the "columnOrder" children in the order saveState created them; a single child without
	 * an index discards the whole order, and a missing memento gives null.
	 */
	private int[] restoreColumnOrder(IMemento memento) {

		if (memento == null) {
			return null;
		}
		IMemento[] children = memento.getChildren("columnOrder"); //$NON-NLS-1$

		if (children != null) {
			int n = children.length;
			int[] values = new int[n];
			for (int i = 0; i < n; i++) {
				Integer val = children[i].getInteger("columnOrderIndex"); //$NON-NLS-1$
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
	 * Starts from the defaults and, only for resizable columns, replaces the width with a positive
	 * saved "columnWidth" value and drops the trim; for example a default of 75 with trim and a
	 * saved "columnWidth2" of 120 gives width 120, resizable, no trim, while a saved 0 keeps 75
	 * with trim.
	 */
	private ColumnPixelData[] getSavedColumnData() {
		IMemento memento = getMemento();

		ColumnPixelData[] defaultData = getDefaultColumnLayouts();
		ColumnPixelData[] result = new ColumnPixelData[defaultData.length];
		for (int i = 0; i < defaultData.length; i++) {
			ColumnPixelData defaultPixelData = defaultData[i];
			boolean addTrim = defaultPixelData.addTrim;
			int width = defaultPixelData.width;
			if (defaultPixelData.resizable && memento != null) {
				Integer widthInt = memento.getInteger("columnWidth" + i); //$NON-NLS-1$
				if (widthInt != null && widthInt.intValue() > 0) {
					width = widthInt.intValue();
					addTrim = false;
				}
			}
			result[i] = new ColumnPixelData(width, defaultPixelData.resizable, addTrim);
		}

		return result;
	}

	/**
	 * A default size of 0 or less makes a column fixed and untrimmed; a size of 75 gives width 75,
	 * resizable, with trim.
	 */
	private ColumnPixelData[] getDefaultColumnLayouts() {

		X3SortableColumn[] columns = getColumns();
		ColumnPixelData[] datas = new ColumnPixelData[columns.length];

		for (int i = 0; i < columns.length; i++) {
			int width = columns[i].getDefaultSize();
			boolean resizable = width > 0;
			datas[i] = new ColumnPixelData(width, resizable, resizable);
		}
		return datas;
	}

	@Override
	public void saveState(IMemento memento) {
		super.saveState(memento);
		if (sorter != null) {
			sorter.saveState(memento);
		}

		// Widths are keyed by creation index, not display position; the display order is saved
		// separately below.
		ColumnPixelData[] columnData = getColumnData();
		for (int i = 0; i < columnData.length; i++) {
			ColumnPixelData columnPixelData = columnData[i];
			memento.putInteger("columnWidth" + i, columnPixelData.width); //$NON-NLS-1$
		}

		Table table = getTable();
		// getColumnOrder lists creation indices in display order, so one child is written per
		// position.
		int[] columnOrder = table.getColumnOrder();
		for (int i = 0; i < columnOrder.length; i++) {
			IMemento child = memento.createChild("columnOrder"); //$NON-NLS-1$
			child.putInteger("columnOrderIndex", columnOrder[i]); //$NON-NLS-1$
		}
	}

	/**
	 * Builds one comparator per column from its index and type, and restores any saved sort state
	 * before the sorter is set on the viewer.
	 */
	private void createTableSorter() {

		X3SortableColumn[] columns = getColumns();
		Comparator[] comparators = new Comparator[columns.length];

		for (int i = 0; i < columns.length; i++) {
			comparators[i] = new X3BasicComparator(i, columns[i].getType());
		}
		sorter = new X3ViewerSorter(viewer, viewer.getTable().getColumns(), comparators);
		IMemento memento = getMemento();

		if (memento != null) {
			sorter.init(memento);
		}
		viewer.setSorter(sorter);
	}

	/**
	 * Prefers the live column widths; a disposed table or one with zero width (not yet laid out)
	 * is ignored, as is any column of width 0, so the saved or default width is used instead.
	 */
	public ColumnPixelData[] getColumnData() {
		final ColumnPixelData[] defaultData = getSavedColumnData();
		Table table = getTable();
		if (table != null && (table.isDisposed() || table.getBounds().width == 0)) {
			table = null;
		}
		TableColumn[] column = null;
		if (table != null) {
			column = table.getColumns();
		}
		final ColumnPixelData[] result = new ColumnPixelData[defaultData.length];
		for (int i = 0; i < defaultData.length; i++) {
			final ColumnPixelData defaultPixelData = defaultData[i];
			int width = defaultData[i].width;
			if (column != null && i < column.length) {
				final TableColumn col = column[i];
				if (col.getWidth() > 0) {
					width = col.getWidth();
				}
			}
			result[i] = new ColumnPixelData(width, defaultPixelData.resizable, defaultPixelData.addTrim);
		}
		return result;
	}

	private Table getTable() {
		return viewer.getTable();
	}

	protected void configureToolBar(IToolBarManager tbm) {
	}

	protected void createActions() {
	}

	protected void fillContextMenu(IMenuManager menu) {
	}

	protected String getHelpContextId() {
		return null;
	}

	protected TableItem[] getSelection() {

		if (getTable() == null) {
			return null;
		} else {
			return getTable().getSelection();
		}
	}

	@Override
	protected void becomesVisible() {
		super.becomesVisible();
		// Subclass content providers return nothing while the view is hidden, so this refresh
		// fetches the current elements once it is shown.
		viewer.refresh();

	}

}
