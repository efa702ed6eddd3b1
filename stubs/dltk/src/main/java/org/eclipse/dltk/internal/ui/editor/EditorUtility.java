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
	public static org.eclipse.dltk.core.ISourceModule getEditorInputModelElement(IEditorInput input) {
		if (input instanceof IFileEditorInput) {
			IFile file = ((IFileEditorInput) input).getFile();
			return DLTKCore.createSourceModuleFrom(file);
		}
		if (input instanceof ExternalStorageEditorInput) {
			Object storage = ((ExternalStorageEditorInput) input).getStorage();
			return storage instanceof org.eclipse.dltk.core.ISourceModule ? (org.eclipse.dltk.core.ISourceModule) storage : null;
		}
		return input == null ? null : input.getAdapter(org.eclipse.dltk.core.ISourceModule.class);
	}

	/**
	 * primaryOnly is ignored in this stub; in DLTK it picks the primary module over the editor's
	 * working copy.
	 */
	public static org.eclipse.dltk.core.ISourceModule getEditorInputModelElement(IEditorPart editor, boolean primaryOnly) {
		if (editor == null) {
			return null;
		}
		return getEditorInputModelElement(editor.getEditorInput());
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
