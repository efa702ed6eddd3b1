/*
 * Sorts a table or tree viewer using one comparator per header item, where comparators[i] belongs
 * to columns[i]. The only state is the column index and the direction (SWT.UP or SWT.DOWN). Header
 * click listeners change this state and refresh the viewer, and compare reads it during each sort.
 * init and saveState carry both values through the view memento under two integer keys, and
 * showIndicator mirrors them on the control's header.
 */
package com.zenvonor.x3.xdt.internal.common.ui.views;

import java.util.Comparator;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.IMemento;

/**
 * Sorts a table or tree viewer by the column whose header was clicked last, with one comparator
 * per column; a second click on the same header reverses the order. The sort column and direction
 * are kept in the view's memento.
 */
public class X3ViewerSorter extends ViewerSorter {

	private static final String TAG_COLUMN = "sortColumn"; //$NON-NLS-1$
	private static final String TAG_DIRECTION = "sortDirection"; //$NON-NLS-1$

	private final ColumnViewer viewer;
	private final Item[] columns;
	@SuppressWarnings("rawtypes")
	private final Comparator[] comparators;

	/**
	 * Defaults to the first column in ascending order when no memento is given or the saved values
	 * are rejected.
	 */
	private int column = 0;
	private int direction = SWT.UP;

	@SuppressWarnings("rawtypes")
	public X3ViewerSorter(ColumnViewer viewer, Item[] columns, Comparator[] comparators) {
		this.viewer = viewer;
		this.columns = columns;
		this.comparators = comparators;
		for (int i = 0; i < columns.length; i++) {
			final int index = i;
			SelectionAdapter listener = new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Example: while sorting by column 0, a click on column 2 gives column 2
					// ascending, a second click gives descending, and a third gives ascending
					// again.
					if (X3ViewerSorter.this.column == index) {
						X3ViewerSorter.this.direction = X3ViewerSorter.this.direction == SWT.UP ? SWT.DOWN : SWT.UP;
					} else {
						X3ViewerSorter.this.column = index;
						X3ViewerSorter.this.direction = SWT.UP;
					}
					update();
				}
			};
			// Items of any other kind get no listener, so clicking them never changes the sort.
			if (columns[i] instanceof TableColumn) {
				((TableColumn) columns[i]).addSelectionListener(listener);
			} else if (columns[i] instanceof TreeColumn) {
				((TreeColumn) columns[i]).addSelectionListener(listener);
			}
		}
		showIndicator();
	}

	private void showIndicator() {
		// Guards an empty columns array, where index 0 would be out of bounds.
		if (this.column >= this.columns.length) {
			return;
		}
		Item item = this.columns[this.column];
		// The indicator is set only when the control and the item are the same kind, both table or
		// both tree; any other pairing shows nothing.
		if (this.viewer.getControl() instanceof Table && item instanceof TableColumn) {
			Table table = (Table) this.viewer.getControl();
			table.setSortColumn((TableColumn) item);
			table.setSortDirection(this.direction);
		} else if (this.viewer.getControl() instanceof Tree && item instanceof TreeColumn) {
			Tree tree = (Tree) this.viewer.getControl();
			tree.setSortColumn((TreeColumn) item);
			tree.setSortDirection(this.direction);
		}
	}

	private void update() {
		showIndicator();
		// refresh makes the viewer sort again through compare, using the new column and direction.
		this.viewer.refresh();
	}

	@SuppressWarnings("unchecked")
	@Override
	public int compare(Viewer v, Object e1, Object e2) {
		// A column without a comparator makes all elements equal, so they are not reordered.
		if (this.column >= this.comparators.length || this.comparators[this.column] == null) {
			return 0;
		}
		int result = this.comparators[this.column].compare(e1, e2);
		// SWT.DOWN negates the result: a comparator answer of -1 becomes 1, which reverses the
		// order.
		return this.direction == SWT.UP ? result : -result;
	}

	/**
	 * Restore the sort column and direction
	 * @param memento view memento
	 */
	public void init(IMemento memento) {
		Integer col = memento.getInteger(TAG_COLUMN);
		Integer dir = memento.getInteger(TAG_DIRECTION);
		// Missing or out-of-range values are ignored and the defaults are kept; for example, a
		// saved column 7 with five columns leaves column 0.
		if (col != null && col.intValue() >= 0 && col.intValue() < this.columns.length) {
			this.column = col.intValue();
		}
		if (dir != null && (dir.intValue() == SWT.UP || dir.intValue() == SWT.DOWN)) {
			this.direction = dir.intValue();
		}
		// Shows the restored state in the header before any click happens.
		showIndicator();
	}

	/**
	 * Save the sort column and direction
	 * @param memento view memento
	 */
	public void saveState(IMemento memento) {
		// With a null memento nothing is written, so the next init keeps the defaults.
		if (memento == null) {
			return;
		}
		memento.putInteger(TAG_COLUMN, this.column);
		memento.putInteger(TAG_DIRECTION, this.direction);
	}
}
