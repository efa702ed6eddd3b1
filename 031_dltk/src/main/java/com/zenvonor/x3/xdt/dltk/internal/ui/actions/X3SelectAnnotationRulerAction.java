package com.zenvonor.x3.xdt.dltk.internal.ui.actions;

import java.util.ResourceBundle;

import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.SelectMarkerRulerAction;

/**
 * The click on the X3 editor ruler: selects the marker of the clicked line (and runs its quick
 * fix when it has one).
 */
public class X3SelectAnnotationRulerAction extends SelectMarkerRulerAction {

	/**
	 * The ruler info gives the clicked line. The bundle and prefix supply the action's texts.
	 */
	public X3SelectAnnotationRulerAction(ResourceBundle bundle, String prefix, ITextEditor editor,
			IVerticalRulerInfo ruler) {
		super(bundle, prefix, editor, ruler);
	}
}
