/*
 * Supplies text for a locked-files table. Each row element is cast to XdtFileInfo, and the column
 * index picks its code, machine, user or date; a fifth column shows the current project's name. No
 * column has an image.
 */
package com.zenvonor.x3.xdt.internal.common.ui.views;

import com.zenvonor.x3.xdt.common.core.agent.client.XdtFileInfo;
import com.zenvonor.x3.xdt.common.ui.editor.EditorHelper;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class LockedFilesLabelProvider extends LabelProvider implements ITableLabelProvider {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang
	 * .Object, int)
	 */
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang
	 * .Object, int)
	 */
	public String getColumnText(Object element, int columnIndex) {
		// Any element that is not an XdtFileInfo throws ClassCastException here.
		XdtFileInfo fileInfo = (XdtFileInfo) element;
		switch (columnIndex) {
			case 0:
				return fileInfo.getCode();
			case 1:
				return fileInfo.getMachine();
			case 2:
				return fileInfo.getUser();
			case 3:
				return fileInfo.getDate();
			case 4:
				// Taken from the current project rather than from the element, so every row shows
				// the same value.
				return EditorHelper.getCurrentProject().getName();
			default:
				// Columns past 4 show "unknown" plus the index; for example, column 5 shows
				// "unknown 5".
				return "unknown " + columnIndex; //$NON-NLS-1$
		}
	}
}
