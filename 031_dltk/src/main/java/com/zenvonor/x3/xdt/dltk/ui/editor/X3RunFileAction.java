/*
 * Runs the script open in the active editor: after a project accessibility check it saves unsaved
 * changes, rejects a missing or read-only file with a warning dialog, and hands the file to
 * X3RunHelper.asyncRun.
 */
package com.zenvonor.x3.xdt.dltk.ui.editor;

import com.zenvonor.x3.xdt.common.core.XdtResourceHelper;
import com.zenvonor.x3.xdt.common.ui.X3UiHelper;
import com.zenvonor.x3.xdt.common.ui.ui.X3Action;
import com.zenvonor.x3.xdt.dltk.internal.launching.X3RunHelper;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Run the selected file
 * 
 *
 */
public class X3RunFileAction extends X3Action {

    @Override
    protected void run(IWorkbenchPage page, IContainer container) {
        IEditorPart editor = page.getActiveEditor();
        if (editor == null) {
            return;
        }

        // Check if the connection is ok
        if (!X3UiHelper.checkCurrentProjectAssessible(page.getWorkbenchWindow()
                .getShell(), "Action not available")) {
            return;
        }

        // Saving first means the run uses the editor's current text rather than the last saved
        // version.
        if (editor.isDirty()) {
            editor.doSave(new NullProgressMonitor());
        }
        IFile file = XdtResourceHelper.getFile(editor.getEditorInput());
        String msg = null;

        if (file == null) {
            msg = "No active script to debug.";
        } else if (XdtResourceHelper.isReadOnly(file)) {
            msg = "Cannot run script in read only state.";
        }

        if (msg != null) {
            MessageDialog.openWarning(getParent(),
                    "Cannot start run task", msg);
            return;
        }
        X3RunHelper.asyncRun(file);
    }

}
