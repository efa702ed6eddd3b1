package com.zenvonor.x3.xdt.common.ui;

import com.zenvonor.x3.xdt.common.ui.editor.EditorHelper;
import com.zenvonor.x3.xdt.common.ui.editor.IX3AbstractEditor;
import com.zenvonor.x3.xdt.internal.common.core.X3CommonCore;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Helpers for ui
 */
public class X3UiHelper {

	/**
	 * Platform separator, for example "/" on Linux and "\" on Windows.
	 */
	public static String fileSeparator = System.getProperty("file.separator"); //$NON-NLS-1$

	/**
	 * Get current selected resource
	 * 
	 * @return Called from the project explorer or active editor
	 */
	public static IResource getCurrentResource() {
		// Without a current project no resource is returned, even if something is selected or an
		// editor is open.
		IProject project = EditorHelper.getCurrentProject();
		if (project == null) return null;

		IWorkbenchWindow worbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (worbenchWindow == null) return null;

		IWorkbenchPage page = worbenchWindow.getActivePage();
		if (page == null) return null;

		IResource sourceObject = null;

		// Get context menu
		ISelection selection = page.getSelection();
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection) selection;
			// Only a single selection counts; when several items are selected the active editor is
			// used.
			if (structuredSelection.size() == 1) {
				Object firstSelection = structuredSelection.getFirstElement();
				if (firstSelection instanceof IAdaptable) {
					IAdaptable selected = (IAdaptable) firstSelection;
					// Elements that do not adapt to IResource leave sourceObject null, so the
					// active editor is used as the fallback.
					sourceObject = selected.getAdapter(IResource.class);
				}
			}
		}

		// The selection is tried first, so a selected item in a view wins over the file open in
		// the editor.
		if (sourceObject == null) {
			// Get active editor
			IEditorPart editor = page.getActiveEditor();
			IEditorInput input = editor != null ? editor.getEditorInput() : null;
			if (input != null) {
				sourceObject = input.getAdapter(IResource.class);
			}
		}

		return sourceObject;
	}


	/**
	 * @param parent Parent shell of the warning dialog
	 * @return true if the current project is accessible, a warning dialog is displayed (with the given <code>title</code>) if not
	 */
	public static boolean checkCurrentProjectAssessible(final Shell parent, final String title) {
		final IProject project = EditorHelper.getCurrentProject();
		// A closed or deleted project is handled the same as no project.
		if ((project == null) || (!project.isAccessible())) {
			MessageDialog.openWarning(parent, title, "Project is not accessible, please ensure to select a valid project.");
			return false;
		}
		return true;
	}

	/**
	 * Notify the user in the editor of the compilation result
	 * @param editor
	 * @param success
	 */
	public static void notifyUser(final IEditorPart editor, final boolean success) {

		// Runs later on the UI thread, so this may be called from a build or background thread;
		// the editor may already be closed when it runs.
		Display.getDefault().asyncExec(new Runnable() {			
			public void run() {
				// Editors that are not X3 editors get no status message, but on failure they still
				// open the Problems view.
				IX3AbstractEditor x3Editor = editor instanceof IX3AbstractEditor ? (IX3AbstractEditor) editor : null;
				if (success) {
					if(x3Editor != null) {
						x3Editor.setStatusBarMessage(X3Messages.COMPILATION_NO_ERROR_MSG);
					}
				} else {
					try {
						// On failure the Problems view is shown for the errors, and the old
						// success message is removed from the status bar.
						editor.getSite().getPage().showView("org.eclipse.ui.views.ProblemView"); //$NON-NLS-1$
					} catch (PartInitException e) {				
						X3CommonCore.logException(e);
					}
					if(x3Editor != null) {
						x3Editor.setStatusBarMessage(null);
					}
				}
			}
		});	



	}
	
	/**
	 * Notify the user in the editor
	 * @param editor
	 * @param message
	 */
	public static void notifyUser(final IEditorPart editor, final String message) {
		
		// Posted to the UI thread like the other overload; a null message clears the status bar.
		Display.getDefault().asyncExec(new Runnable() {			
			public void run() {
				IX3AbstractEditor x3Editor = editor instanceof IX3AbstractEditor ? (IX3AbstractEditor) editor : null;
				if (x3Editor != null) {
					x3Editor.setStatusBarMessage(message);
				}
			}
		});	
		
	}


}
