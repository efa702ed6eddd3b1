package org.eclipse.dltk.internal.ui.editor;

import org.eclipse.core.resources.IFile;
import org.eclipse.dltk.core.DLTKCore;
import org.eclipse.dltk.core.IModelElement;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class EditorUtility {
	/** The source module of a file input or of an external module input; else null. */
	public static IModelElement getEditorInputModelElement(IEditorInput input) {
		if (input instanceof IFileEditorInput) {
			IFile file = ((IFileEditorInput) input).getFile();
			return DLTKCore.createSourceModuleFrom(file);
		}
		if (input instanceof ExternalStorageEditorInput) {
			Object storage = ((ExternalStorageEditorInput) input).getStorage();
			return storage instanceof IModelElement ? (IModelElement) storage : null;
		}
		return input == null ? null : input.getAdapter(IModelElement.class);
	}

	public static IModelElement getEditorInputModelElement(IEditorPart editor, boolean primaryOnly) {
		if (editor == null) {
			return null;
		}
		IModelElement element = getEditorInputModelElement(editor.getEditorInput());
		return element == null || !primaryOnly ? element : element.getPrimaryElement();
	}

	/** The module of the active editor, or null. */
	public static IModelElement getActiveEditorModelInput() {
		if (!PlatformUI.isWorkbenchRunning()) {
			return null;
		}
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage page = window == null ? null : window.getActivePage();
		return page == null ? null : getEditorInputModelElement(page.getActiveEditor(), true);
	}
}
