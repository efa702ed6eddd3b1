/*
 * Text hover that is also given the editor it is shown in.
 */
package com.zenvonor.x3.xdt.dltk.ui.text.hover;

import org.eclipse.jface.text.ITextHover;
import org.eclipse.ui.IEditorPart;

public interface IX3EditorTextHover extends ITextHover {

	public void setEditor(IEditorPart editor);
	
}
