/*
 * Flips the read-only state of X3 files, either for each file in a context menu selection or for
 * the file of the active X3 editor. Both paths end in toggleReadOnly, which skips file types that
 * are always read-only and files whose session is still connecting. For a closed file only the
 * stored flag changes. For an open editor, switching to read-only first saves unsaved changes and
 * unlocks the file, then the editor input is reset.
 */
package com.zenvonor.x3.xdt.dltk.ui.popup.actions;

import com.zenvonor.x3.xdt.common.core.X3FileType;
import com.zenvonor.x3.xdt.common.core.XdtResourceHelper;
import com.zenvonor.x3.xdt.common.core.connector.X3SessionHandler;
import com.zenvonor.x3.xdt.common.ui.decorators.StatusDecorator;
import com.zenvonor.x3.xdt.common.ui.editor.EditorHelper;
import com.zenvonor.x3.xdt.dltk.internal.ui.editor.X3AbstractEditor;
import com.zenvonor.x3.xdt.internal.common.core.X3CommonCore;

import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Class used to toggle read/only on the selections.
 */
public class ToggleReadOnlyAction extends Action implements IObjectActionDelegate {

	private ISelection _selection;

	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		// Nothing
	}

	@Override
	public void run() {
		IWorkbenchWindow worbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (worbenchWindow == null) {
			return; // should not happen
		}

		IWorkbenchPage page = worbenchWindow.getActivePage();
		if (page == null) {
			return; // should not happen
		}

		IEditorPart activeEditor = page.getActiveEditor();
		if (activeEditor == null) {
			return;
		}

		X3AbstractEditor editor =
				activeEditor.getAdapter(X3AbstractEditor.class);

		if (editor == null) {
			return; // should not happen
		}

		toggleReadOnly(editor.getInputFile());
	}

	@Override
	public void run(IAction action) {
		if (_selection instanceof IStructuredSelection) {
			for (Iterator<?> it = ((IStructuredSelection) _selection).iterator(); it.hasNext(); ) {
				// Items the helper cannot map to a file are skipped.
				IFile file = XdtResourceHelper.getFile(it.next());

				if (file != null) {
					toggleReadOnly(file);
				}
			}
		}
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		_selection = selection;
	}

	private void toggleReadOnly(IFile file) {
		if (file == null) {
			return;
		}

		X3FileType type = X3FileType.getTypeFromName(file.getName());

		if (type.isReadonly()) {
			return;
		}

		X3SessionHandler session = X3CommonCore.getSession(file);

		if (session.isPendingConnect()) {
			return;
		}

		IEditorPart editor = EditorHelper.getFileOpenedEditor(file);

		// The current flag decides the direction: true means the file goes back to update mode.
		boolean isReadOnly = XdtResourceHelper.isReadOnly(file);

		if (editor == null) { // Not open yet, simply toggle the read/only
			XdtResourceHelper.setReadOnly(file, !isReadOnly);
			StatusDecorator.refresh();
		} else { // Open, toggle the read/only metadata and update the editor
			IEditorInput inputFile = editor.getEditorInput();
			X3AbstractEditor x3Editor =
					editor.getAdapter(X3AbstractEditor.class);

			if (x3Editor != null) {
				if (!isReadOnly) { // Switch from update mode to read only
					// Unsaved edits are saved with a confirmation prompt before going read-only;
					// if the save is refused or fails, the toggle is abandoned and the flag stays
					// unchanged.
					if (editor.isDirty()) {
						IWorkbenchWindow workbench = editor.getSite().getWorkbenchWindow();
						if (workbench != null) {
							IWorkbenchPage page = workbench.getActivePage();
							if (page != null) {
								if (!page.saveEditor(x3Editor, true)) {
									return;
								}
							}
						}
					}
					x3Editor.unlockFile();
				}
				XdtResourceHelper.setReadOnly(file, !isReadOnly);

				// Resetting the same input reloads the editor so it reflects the new flag; if the
				// editor does not adapt to X3AbstractEditor, nothing changes at all.
				x3Editor.setInput(inputFile);
				StatusDecorator.refresh();
			}
		}
	}
}
