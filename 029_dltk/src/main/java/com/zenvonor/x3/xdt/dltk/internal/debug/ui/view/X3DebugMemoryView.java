/*
 * Unsortable debug view that shows the shared content manager's "memory" list in five columns, the
 * first of which has an empty title.
 */
package com.zenvonor.x3.xdt.dltk.internal.debug.ui.view;

import com.zenvonor.x3.xdt.common.ui.utils.X3ColumnType;
import com.zenvonor.x3.xdt.common.ui.utils.X3SortableColumn;

@SuppressWarnings("unchecked")
public class X3DebugMemoryView extends X3AbstractDebugView {

	// The view viewer columns definition
	private final X3SortableColumn[] columns = { new X3SortableColumn("", 150),//$NON-NLS-1$
			new X3SortableColumn(X3DebugViewMessages.Used_title, 100, X3ColumnType.INTEGER_TYPE),
			new X3SortableColumn(X3DebugViewMessages.Loaded_title, 100, X3ColumnType.INTEGER_TYPE),
			new X3SortableColumn(X3DebugViewMessages.Max_title, 100, X3ColumnType.INTEGER_TYPE),
			new X3SortableColumn(X3DebugViewMessages.Bytes_title, 100, X3ColumnType.INTEGER_TYPE) };

	public X3DebugMemoryView() {
		// Passing false means no sorter is attached, so rows keep the manager's order and no sort
		// state is saved.
		super(false);
	}

	@Override
	protected X3SortableColumn[] getColumns() {
		return columns;
	}

	@Override
	protected X3BasicDebugViewContentProvider getContentProvider() {
		return new X3DebugMemoryViewContentProvider();
	}

	/**
	 * Content provider dedicated to the view
	 */
	class X3DebugMemoryViewContentProvider extends X3BasicDebugViewContentProvider {

		public Object[] getElements(Object inputElement) {

			// An empty array is returned while hidden or unavailable; the base class refresh on
			// becoming visible loads the list.
			if (X3DebugMemoryView.this.isAvailable() && X3DebugMemoryView.this.isVisible()) {
				return debugViewContentMgr.getElementsList("memory"); //$NON-NLS-1$
			}
			return new Object[] {};
		}
	}
}
