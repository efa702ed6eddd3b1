package org.eclipse.dltk.internal.ui.editor;

import org.eclipse.dltk.core.IModelElement;
import org.eclipse.dltk.core.ISourceModule;
import org.eclipse.ui.IEditorInput;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class SourceModuleDocumentProvider extends org.eclipse.ui.editors.text.TextFileDocumentProvider
		implements ISourceModuleDocumentProvider {
	public ISourceModule getWorkingCopy(Object element) {
		if (element instanceof IEditorInput) {
			IModelElement module = EditorUtility.getEditorInputModelElement((IEditorInput) element);
			return module instanceof ISourceModule ? (ISourceModule) module : null;
		}
		return null;
	}
}
