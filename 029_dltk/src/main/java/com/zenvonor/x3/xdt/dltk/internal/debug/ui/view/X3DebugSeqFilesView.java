/*
 * Sortable debug view that lists the shared content manager's "seqfile" elements by name,
 * abbreviation and position, with the position column typed as an integer and right-aligned.
 */
package com.zenvonor.x3.xdt.dltk.internal.debug.ui.view;

import com.zenvonor.x3.xdt.common.ui.utils.X3ColumnType;
import com.zenvonor.x3.xdt.common.ui.utils.X3SortableColumn;

@SuppressWarnings("unchecked")
public class X3DebugSeqFilesView extends X3AbstractDebugView {

	// The view viewer columns definition
	private final X3SortableColumn[] columns = { 
			new X3SortableColumn(X3DebugViewMessages.Name_title, 250),
			new X3SortableColumn(X3DebugViewMessages.Abbreviation_title, 75),
			new X3SortableColumn(X3DebugViewMessages.Position_title, 100, X3ColumnType.INTEGER_TYPE) };

	/**
	 * @see com.zenvonor.x3.xdt.dltk.internal.debug.ui.view.X3AbstractDebugView#X3AbstractDebugView(boolean)
	 */
	public X3DebugSeqFilesView() {
		// True makes the base class build one comparator per column and attach a sorter.
		super(true);
	}

	/**
	 * @see com.zenvonor.x3.xdt.dltk.internal.debug.ui.view.X3AbstractDebugView#getColumns()
	 */
	@Override
	protected X3SortableColumn[] getColumns() {
		// Returns the same array on every call, so the several base-class lookups agree on column
		// count and index.
		return columns;
	}

	/**
	 * @see com.zenvonor.x3.xdt.dltk.internal.debug.ui.view.X3AbstractDebugView#getContentProvider()
	 */
	@Override
	protected X3BasicDebugViewContentProvider getContentProvider() {
		return new X3DebugSeqFilesViewContentProvider();
	}

	/**
	 * Content provider dedicated to the view
	 */
	class X3DebugSeqFilesViewContentProvider extends X3BasicDebugViewContentProvider {

		public Object[] getElements(Object inputElement) {

			if (X3DebugSeqFilesView.this.isAvailable() && X3DebugSeqFilesView.this.isVisible()) {
				// Only this key differs from the other views; while hidden or unavailable an empty
				// array is returned instead.
				return debugViewContentMgr.getElementsList("seqfile"); //$NON-NLS-1$
			}
			return new Object[] {};
		}
	}
}
