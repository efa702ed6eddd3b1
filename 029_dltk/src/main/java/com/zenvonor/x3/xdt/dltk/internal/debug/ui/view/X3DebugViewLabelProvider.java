package com.zenvonor.x3.xdt.dltk.internal.debug.ui.view;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Labels of the X3 debug tables: each row is a String[] holding one value per column (as built by
 * the debug view content manager and the session list), shown as is; a missing cell is empty.
 */
public class X3DebugViewLabelProvider extends LabelProvider implements ITableLabelProvider {

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		if (element instanceof String[]) {
			String[] row = (String[]) element;
			// An index out of range or a null cell shows as empty rather than throwing.
			if (columnIndex >= 0 && columnIndex < row.length && row[columnIndex] != null) {
				return row[columnIndex];
			}
			return "";
		}
		// Any other element shows its text in the first column only.
		return columnIndex == 0 ? getText(element) : "";
	}
}
