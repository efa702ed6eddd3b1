/*
 * Context menu action that opens each selected file in an editor in read-only mode. The workbench
 * calls selectionChanged to store the selection and run to act on it. Items that resolve to
 * neither a workspace file nor a DLTK source module are skipped.
 */
package com.zenvonor.x3.xdt.dltk.ui.popup.actions;

import com.zenvonor.x3.xdt.common.core.XdtResourceHelper;
import com.zenvonor.x3.xdt.common.ui.decorators.StatusDecorator;
import com.zenvonor.x3.xdt.common.ui.editor.EditorHelper;

import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.dltk.core.ISourceModule;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Action to open the selection as read only
 */
@SuppressWarnings("restriction")
public class OpenReadOnlyAction implements IObjectActionDelegate {

	/**
	 * Last selection passed to selectionChanged; it is null until the first call, and then run
	 * does nothing.
	 */
	private ISelection _selection;

	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		// Nothing
	}

	@Override
	public void run(IAction action) {
		if (_selection instanceof IStructuredSelection) {
			for (Iterator<?> it = ((IStructuredSelection) _selection).iterator(); it.hasNext(); ) {
				Object obj = it.next();

				IFile file = XdtResourceHelper.getFile(obj);

				if (file == null) {
					// may be a source code file
					ISourceModule source = null;

					// Fallback when the helper gives no file: the source module's underlying
					// resource is cast to a file.
					if (obj instanceof ISourceModule) {
						source = (ISourceModule) obj;
					}

					if (source != null) {
						file = (IFile) source.getResource();
					}
				}

				if (file != null) {
					openReadOnly(file);
				}
			}
		}
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		_selection = selection;
	}

	private void openReadOnly(IFile file) {
		IEditorPart editor = EditorHelper.getFileOpenedEditor(file);

		if (editor == null) { // Not open yet, open it now
			IProject project = file.getProject();

			// The read-only flag is set only if the editor actually opened; a file that is already
			// open keeps whatever mode it has.
			if (EditorHelper.showEditor(project, file.getName(), true) != null) {
				XdtResourceHelper.setReadOnly(file, true);

				StatusDecorator.refresh();
			}
		}
	}
}
