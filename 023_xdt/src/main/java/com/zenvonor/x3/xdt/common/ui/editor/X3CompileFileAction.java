/*
 * Compiles the file open in the active editor as a background job, saving unsaved edits first.
 * Absent or read-only files are skipped, and a file whose trimmed text is one line starting with
 * "#<AdxT" is reported as having nothing to compile. The job calls X3Builder.compile and reports
 * the outcome through the editor, returning an error status with the message on failure.
 */
package com.zenvonor.x3.xdt.common.ui.editor;

import com.zenvonor.x3.xdt.common.core.X3Builder;
import com.zenvonor.x3.xdt.common.core.XdtResourceHelper;
import com.zenvonor.x3.xdt.common.core.connector.X3SessionJob;
import com.zenvonor.x3.xdt.common.core.connector.invoke.X3CompileResult;
import com.zenvonor.x3.xdt.common.core.diagnostics.StatusInfo;
import com.zenvonor.x3.xdt.common.ui.X3UiHelper;
import com.zenvonor.x3.xdt.common.ui.ui.X3Action;
import com.zenvonor.x3.xdt.internal.common.ui.CommonUIPlugin;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Action compiling the file of the active editor.
 * 
 */
@SuppressWarnings("restriction")
public class X3CompileFileAction extends X3Action {

	@Override
	protected void run(IWorkbenchPage page, IContainer container) {

		IEditorPart editor = page.getActiveEditor();
		if (editor == null) return;

		IFile file = XdtResourceHelper.getFile(editor.getEditorInput());
		if (file == null || XdtResourceHelper.isReadOnly(file)) {
			return;
		}
		
		// Saving first matters because the contents checked below are read from the file, not from
		// the editor's buffer.
		if (editor.isDirty()) {
			editor.doSave(new NullProgressMonitor());
		}
		String content = XdtResourceHelper.getContents(file).trim();
		String[] lines = content.split("\n");
		// Only a lone line beginning with "#<AdxT" counts as empty; any second line goes on to
		// compile.
		if (lines.length == 0 || lines.length == 1 && lines[0].startsWith("#<AdxT")) {
			X3UiHelper.notifyUser(editor, "Nothing to compile");
			return;
		}
		
		Job job = new X3SessionJob(file, "Compiling " + file.getFullPath()) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {

				CommonUIPlugin.logInfo("Compiling " + file.getFullPath());

				X3CompileResult compilResult = X3Builder.compile(file);
				
				String message = null;
				boolean success = (compilResult != null && compilResult.success());
				// A null result is explained by the session state: no connected status means no
				// connection, otherwise the file is taken as read only.
				if (compilResult == null) {
					if (!session.hasStatusConnected()) {
						// No X3 session opened
						message = "Connection is not available";
					} else {
						// File is read only
						message = "File is read only";
					}
				} else {
					message = compilResult.getMessage();
				}
				if (!success) {
					X3UiHelper.notifyUser(editor, message);
					return new StatusInfo(IStatus.ERROR, message);
				}
				X3UiHelper.notifyUser(editor, success);
				return Status.OK_STATUS;
			}
		};
		// Scheduling returns at once; compiling and notifying happen later in the job.
		job.schedule();
	}
}
