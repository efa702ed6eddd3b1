/*
 * Debugs the script in the active editor by compiling it and, if compilation succeeds, starting a
 * debug run in a background job. isEnabled finds the file through getActiveFile, and run finds it
 * from the page it is given; both reject HTTP projects. run saves a dirty editor first. It then
 * shows a warning, and schedules nothing, when the file is missing, read-only or in an HTTP
 * project. The job reports two units of progress, one for compiling and one for debugging.
 */
package com.zenvonor.x3.xdt.dltk.internal.debug.ui.actions;

import com.zenvonor.x3.xdt.common.core.X3Builder;
import com.zenvonor.x3.xdt.common.core.X3CommonMsg;
import com.zenvonor.x3.xdt.common.core.XdtResourceHelper;
import com.zenvonor.x3.xdt.common.core.connector.X3ProjectConfigHelper;
import com.zenvonor.x3.xdt.common.core.connector.X3SessionJob;
import com.zenvonor.x3.xdt.common.core.connector.invoke.X3CompileResult;
import com.zenvonor.x3.xdt.common.core.connector.invoke.X3PendingRunResult;
import com.zenvonor.x3.xdt.common.ui.X3UiHelper;
import com.zenvonor.x3.xdt.common.ui.ui.X3Action;
import com.zenvonor.x3.xdt.dltk.internal.launching.X3RunHelper;
import com.zenvonor.x3.xdt.internal.common.ui.CommonUIPlugin;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class X3DebugFileAction extends X3Action {

    /**
     * Enabled only when the active editor maps to a file in an accessible, non-HTTP project; any
     * missing link from workbench window to file gives false.
     */
    @Override
    public boolean isEnabled() {
        final IFile file = getActiveFile();
        if (file == null) {
            return false;
        }
        final IProject project = file.getProject();
        if (project == null || !project.isAccessible() ||
            X3ProjectConfigHelper.isHttpProject(project)) {
            return false;
        }
        return true;
    }

    @Override
    protected void run(IWorkbenchPage page, IContainer container) {
        IEditorPart editor = page.getActiveEditor();
        if (editor == null) {
            return;
        }
        // Unsaved changes are written first so the file handed to the compile job matches what the
        // editor shows.
        if (editor.isDirty()) {
            editor.doSave(new NullProgressMonitor());
        }

        final IFile file = XdtResourceHelper.getFile(editor.getEditorInput());
        String msg = null;
        
        // The checks run in order and the first match sets the message; a null file stops before
        // the later checks, which would dereference it.
        if (file == null)
            msg = "No active script to debug.";
        else if (XdtResourceHelper.isReadOnly(file)) 
            msg = "Cannot debug script in read only state.";
        else if (X3ProjectConfigHelper.isHttpProject(file.getProject()))
            msg = "HTTP projects do not support the 'Debug' command.\nPlease, consider using the 'Project > Attach to process' command instead.";

        if (msg != null) {
            MessageDialog.openWarning(getParent(), 
                "Cannot start debug task", msg);
            return;
        }
        
        // The job captures file and editor from this call. It returns an error status only when
        // compilation succeeds but the debug run reports itself unavailable. A failed or null
        // compile result still ends with OK after the user is notified.
        Job job = new X3SessionJob(file, "Debugging " + file.getFullPath()) {
            protected IStatus run(IProgressMonitor monitor) {
                CommonUIPlugin.logInfo("Debugging " + file.getFullPath());
                if (monitor == null) {
                    monitor = new NullProgressMonitor();
                }
                monitor.beginTask("Debugging " + file.getFullPath(), 2);
                monitor.subTask("Compiling " + file.getFullPath());
                X3CompileResult compilResult = X3Builder.compile(file);
                // A null compile result is reported to the user as a failure, the same as an
                // unsuccessful one.
                X3UiHelper.notifyUser(editor, compilResult != null && compilResult.success());
                monitor.worked(1);
                if (compilResult != null && compilResult.success()) {
                    monitor.subTask("Debugging " + file.getFullPath());
                    final X3PendingRunResult result = X3RunHelper.debug(file);
                    if (!result.isAvailable()) {
                        return new Status(IStatus.ERROR, "com.zenvonor.x3.xdt.dltk.debug.ui",
                            X3CommonMsg.NOT_SUPPORTED_MSG);
                    }
                }
                monitor.worked(1);
                monitor.done();
                return Status.OK_STATUS;
            }
        };
        job.schedule();
    }
    
    /**
     * Walks the active workbench window, then its page, then its editor, returning null at the
     * first missing link; otherwise the editor input is mapped to a file.
     */
    private IFile getActiveFile() {
        final IWorkbenchWindow worbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (worbenchWindow == null) {
            return null;
        }
        final IWorkbenchPage page = worbenchWindow.getActivePage();
        if (page == null) {
            return null;
        }
        final IEditorPart editor = page.getActiveEditor();
        if (editor == null) {
            return null;
        }
        return XdtResourceHelper.getFile(editor.getEditorInput());
    }
}
