/*
 * Sortable debug view that shows the shared content manager's "mask" list in eight columns;
 * columns marked INTEGER_TYPE are right-aligned, and the base class passes their type to its
 * comparators.
 */
package com.zenvonor.x3.xdt.dltk.internal.debug.ui.view;

import com.zenvonor.x3.xdt.common.ui.utils.X3ColumnType;
import com.zenvonor.x3.xdt.common.ui.utils.X3SortableColumn;

@SuppressWarnings("unchecked")
public class X3DebugMasksView extends X3AbstractDebugView {

	// The view viewer columns definition
	private final X3SortableColumn[] columns = {
			new X3SortableColumn(X3DebugViewMessages.Name_title, 100),
			new X3SortableColumn(X3DebugViewMessages.Abbreviation_title, 75),
			new X3SortableColumn(X3DebugViewMessages.Mask_title, 70, X3ColumnType.INTEGER_TYPE),
			new X3SortableColumn(X3DebugViewMessages.Nb_title, 60, X3ColumnType.INTEGER_TYPE),
			new X3SortableColumn(X3DebugViewMessages.Size_title, 75, X3ColumnType.INTEGER_TYPE),
			new X3SortableColumn(X3DebugViewMessages.Comment_title, 120),
			new X3SortableColumn(X3DebugViewMessages.Rank_title, 75, X3ColumnType.INTEGER_TYPE),
			new X3SortableColumn(X3DebugViewMessages.Ranks_title, 75, X3ColumnType.INTEGER_TYPE) };

	public X3DebugMasksView() {
		// Passing true makes the base class attach a sorter and restore any saved sort state.
		super(true);
	}

	@Override
	protected X3SortableColumn[] getColumns() {
		return columns;
	}

	@Override
	protected X3BasicDebugViewContentProvider getContentProvider() {
		return new X3DebugMasksViewContentProvider();
	}

	/**
	 * Content provider dedicated to the view
	 */
	class X3DebugMasksViewContentProvider extends X3BasicDebugViewContentProvider {

		public Object[] getElements(Object inputElement) {

			// While the view is hidden or unavailable nothing is fetched and the table stays empty
			// until the base class refreshes it on becoming visible.
			if (X3DebugMasksView.this.isAvailable() && X3DebugMasksView.this.isVisible()) {
				return debugViewContentMgr.getElementsList("mask");
			}
			return new Object[] {};
		}
	}
}
