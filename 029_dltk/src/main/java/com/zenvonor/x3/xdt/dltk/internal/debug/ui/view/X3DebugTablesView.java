/*
 * Sortable debug view that lists the shared content manager's "table" elements in six columns; the
 * file and key columns are typed as integers, and the rest are text.
 */
package com.zenvonor.x3.xdt.dltk.internal.debug.ui.view;

import com.zenvonor.x3.xdt.common.ui.utils.X3ColumnType;
import com.zenvonor.x3.xdt.common.ui.utils.X3SortableColumn;

@SuppressWarnings("unchecked")
public class X3DebugTablesView extends X3AbstractDebugView {

	// The view viewer columns definition
	private final X3SortableColumn[] columns = { 
			new X3SortableColumn(X3DebugViewMessages.Name_title, 150),
			new X3SortableColumn(X3DebugViewMessages.Abbreviation_title, 75),
			new X3SortableColumn(X3DebugViewMessages.File_title, 60, X3ColumnType.INTEGER_TYPE),
			new X3SortableColumn(X3DebugViewMessages.Key_title, 60, X3ColumnType.INTEGER_TYPE),
			new X3SortableColumn(X3DebugViewMessages.Comment_title, 160),
			new X3SortableColumn(X3DebugViewMessages.BaseType_title, 70),
	};

	public X3DebugTablesView() {
		// True enables sorting, so the base class builds a comparator for each of the six columns.
		super(true);
	}

	@Override
	protected X3SortableColumn[] getColumns() {
		return columns;
	}

	@Override
	protected X3BasicDebugViewContentProvider getContentProvider() {
		return new X3DebugTablesViewContentProvider();
	}

	/**
	 * Content provider dedicated to the view
	 */
	class X3DebugTablesViewContentProvider extends X3BasicDebugViewContentProvider {

		public Object[] getElements(Object inputElement) {

			if (X3DebugTablesView.this.isAvailable() && X3DebugTablesView.this.isVisible()) {
				// Queried only while the view is available and visible; otherwise the table shows
				// no rows until the next refresh.
				return debugViewContentMgr.getElementsList("table"); //$NON-NLS-1$
			}
			return new Object[] {};
		}
	}
}
