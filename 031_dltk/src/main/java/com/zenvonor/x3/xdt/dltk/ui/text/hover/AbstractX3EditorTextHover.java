package com.zenvonor.x3.xdt.dltk.ui.text.hover;

import org.eclipse.dltk.core.IModelElement;
import org.eclipse.dltk.core.ISourceModule;
import org.eclipse.dltk.core.ModelException;
import org.eclipse.dltk.internal.ui.editor.EditorUtility;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHoverExtension;
import org.eclipse.jface.text.ITextHoverExtension2;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.information.IInformationProviderExtension2;
import org.eclipse.ui.IEditorPart;

/**
 * Base of the X3 editor hovers: the editor they serve, the word under the mouse, and the X3
 * elements that the editor's script names there.
 */
public abstract class AbstractX3EditorTextHover implements IX3EditorTextHover, ITextHoverExtension,
		ITextHoverExtension2, IInformationProviderExtension2 {
	private IEditorPart fEditor;

	public void setEditor(IEditorPart editor) {
		fEditor = editor;
	}

	protected IEditorPart getEditor() {
		return fEditor;
	}

	public IRegion getHoverRegion(ITextViewer textViewer, int offset) {
		// A zero-length region at the offset when no word is there; null only when the document
		// rejects the offset.
		return X3WordFinder.findWord(textViewer.getDocument(), offset);
	}

	/** The elements of the editor's script at the region; null without a script. */
	protected IModelElement[] getX3ElementsAt(ITextViewer textViewer, IRegion hoverRegion) {
		ISourceModule module = EditorUtility.getEditorInputModelElement(fEditor, false);
		// Null means no script or no region; a model error below also gives null.
		if (module == null || hoverRegion == null) {
			return null;
		}
		try {
			return module.codeSelect(hoverRegion.getOffset(), hoverRegion.getLength());
		} catch (ModelException e) {
			return null;
		}
	}

	public abstract IInformationControlCreator getHoverControlCreator();

	public abstract IInformationControlCreator getInformationPresenterControlCreator();
}
