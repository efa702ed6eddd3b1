/*
 * A text hover that hands region lookup and content to one X3Hover instance. Once content has been
 * requested, it records that hover as current so the control-creator getters can return its
 * creators.
 */
package com.zenvonor.x3.xdt.dltk.ui.text.hover;

import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHoverExtension;
import org.eclipse.jface.text.ITextHoverExtension2;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.ui.IEditorPart;

public class X3TypeHover implements IX3EditorTextHover, ITextHoverExtension, ITextHoverExtension2 {

	private AbstractX3EditorTextHover fX3Hover = new X3Hover();

	private AbstractX3EditorTextHover fCurrentHover;

	public X3TypeHover(IEditorPart editor) {
		setEditor(editor);
		// Until getHoverInfo2 runs, both creator getters return null; setEditor clears the current
		// hover again.
		fCurrentHover = null;
	}

	@Override
	public void setEditor(IEditorPart editor) {
		fX3Hover.setEditor(editor);
		fCurrentHover = null;
	}

	public IRegion getHoverRegion(ITextViewer viewer, int offset) {
		return fX3Hover.getHoverRegion(viewer, offset);
	}

	public String getHoverInfo(ITextViewer textViewer, IRegion hoverRegion) {
		// String.valueOf turns a null result into the text "null" instead of returning null.
		return String.valueOf(getHoverInfo2(textViewer, hoverRegion));
	}

	public Object getHoverInfo2(ITextViewer textViewer, IRegion hoverRegion) {
		fCurrentHover = fX3Hover;
		return fX3Hover.getHoverInfo2(textViewer, hoverRegion);
	}

	public IInformationControlCreator getHoverControlCreator() {
		return (fCurrentHover == null) ? null : fCurrentHover.getHoverControlCreator();
	}

	public IInformationControlCreator getInformationPresenterControlCreator() {
		return (fCurrentHover == null) ? null : fCurrentHover.getInformationPresenterControlCreator();
	}
}
