/*
 * Workbench window action that acts on the active X3 editor: if the editor's file is read-only,
 * the action applies the editor's current input again, so the editor rebuilds its content from it.
 * The action is enabled only while a current project exists, and this is checked on each selection
 * change.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.actions;

import com.zenvonor.x3.xdt.common.core.XdtResourceHelper;
import com.zenvonor.x3.xdt.common.ui.editor.EditorHelper;
import com.zenvonor.x3.xdt.dltk.internal.ui.editor.X3AbstractEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

public class X3RefreshFileAction extends Action implements IWorkbenchWindowActionDelegate {

	private ISelection lastSelection;
	
	@Override
	public void dispose() {
	}

	@Override
	public void init(IWorkbenchWindow window) {
	}

	@Override
	public void run() {
		// Each lookup step can yield null when no window, page or editor is active, and the action
		// then does nothing.
		IWorkbenchWindow worbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (worbenchWindow == null) {
			return;
		}
		IWorkbenchPage page = worbenchWindow.getActivePage();
		if (page == null) {
			return;
		}
		IEditorPart activeEditor = page.getActiveEditor();
		if (activeEditor == null) {
			return;
		}
		// Adapting returns null for an editor that offers no X3AbstractEditor, which ends the run.
		X3AbstractEditor editor = activeEditor.getAdapter(X3AbstractEditor.class);
		if (editor == null) {
			return;
		}
		// Writable files are left alone, so unsaved edits in them are not replaced.
		if (XdtResourceHelper.isReadOnly(editor.getFile())) {
			IEditorInput input = editor.getEditorInput();
			editor.setInput(input);
		}
	}

	@Override
	public void run(IAction action) {
		this.run();
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		lastSelection = selection;
		action.setEnabled(EditorHelper.getCurrentProject() != null);
	}

	@Override
	public boolean isEnabled() {			
		return super.isEnabled();
	}	
}
