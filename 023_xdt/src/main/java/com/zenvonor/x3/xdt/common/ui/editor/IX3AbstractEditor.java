package com.zenvonor.x3.xdt.common.ui.editor;

import org.eclipse.ui.IEditorPart;

/**
 * Interface to abstract editor(s).
 * 
 */
public interface IX3AbstractEditor extends IEditorPart {

	/**
	 * Set the message to display to status bar.
	 * 
	 * @param message the string to display
	 */
	void setStatusBarMessage(String message);

}
