/*
 * Sortable debug view that lists the shared content manager's "process" elements by name, size,
 * used and loaded, with the three numeric columns typed as integers.
 */
package com.zenvonor.x3.xdt.dltk.internal.debug.ui.view;

import com.zenvonor.x3.xdt.common.ui.utils.X3ColumnType;
import com.zenvonor.x3.xdt.common.ui.utils.X3SortableColumn;

@SuppressWarnings("unchecked")
public class X3DebugProcessesView extends X3AbstractDebugView {

	// The view viewer columns definition
	private final X3SortableColumn[] columns = { 
			new X3SortableColumn(X3DebugViewMessages.Name_title, 150),
			new X3SortableColumn(X3DebugViewMessages.Size_title, 60, X3ColumnType.INTEGER_TYPE),
			new X3SortableColumn(X3DebugViewMessages.Used_title, 100, X3ColumnType.INTEGER_TYPE),
			new X3SortableColumn(X3DebugViewMessages.Loaded_title, 100, X3ColumnType.INTEGER_TYPE)
			};

	public X3DebugProcessesView() {
		// True enables the base-class sorter, which restores its previous state from the memento
		// when one exists.
		super(true);
	}

	@Override
	protected X3SortableColumn[] getColumns() {
		return columns;
	}

	@Override
	protected X3BasicDebugViewContentProvider getContentProvider() {
		return new X3DebugProcessesViewContentProvider();
	}

	/**
	 * Content provider dedicated to the view
	 */
	class X3DebugProcessesViewContentProvider extends X3BasicDebugViewContentProvider {

		public Object[] getElements(Object inputElement) {

			// Nothing is fetched while the view is hidden or unavailable; becoming visible
			// triggers a refresh that reaches this branch.
			if (X3DebugProcessesView.this.isAvailable() && X3DebugProcessesView.this.isVisible()) {
				return debugViewContentMgr.getElementsList("process"); //$NON-NLS-1$
			}
			return new Object[] {};
		}
	}
}
