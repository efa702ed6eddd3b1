/*
 * Supplies the ruler action for X3 editors: for each editor and vertical ruler it creates an
 * X3SelectAnnotationRulerAction.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.actions;

import org.eclipse.dltk.internal.ui.editor.DLTKEditorMessages;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.texteditor.AbstractRulerActionDelegate;
import org.eclipse.ui.texteditor.ITextEditor;

public class X3SelectRulerAction extends AbstractRulerActionDelegate {

	@Override
	protected IAction createAction(ITextEditor editor, IVerticalRulerInfo rulerInfo) {
		// The prefix selects the SelectAnnotationRulerAction keys from the DLTK editor message
		// bundle.
		return new X3SelectAnnotationRulerAction(DLTKEditorMessages.getBundleForConstructedKeys(), "SelectAnnotationRulerAction.", editor, rulerInfo); 
	}

}
