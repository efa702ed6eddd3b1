package org.eclipse.dltk.internal.debug.ui;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.ISuspendResume;
import org.eclipse.dltk.debug.core.model.IScriptThread;
import org.eclipse.dltk.dbgp.DbgpRequest;
import org.eclipse.dltk.dbgp.exceptions.DbgpException;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class ScriptRunToLineAdapter implements org.eclipse.debug.ui.actions.IRunToLineTarget {
	public boolean canRunToLine(IWorkbenchPart part, ISelection selection, ISuspendResume target) {
		return target instanceof IScriptThread && target.canResume() && selection instanceof ITextSelection;
	}

	/** Sets a temporary breakpoint on the line and resumes. */
	public void runToLine(IWorkbenchPart part, ISelection selection, ISuspendResume target) throws CoreException {
		if (!canRunToLine(part, selection, target) || !(part instanceof IEditorPart)) {
			return;
		}
		IFile file = ((IEditorPart) part).getEditorInput().getAdapter(IFile.class);
		if (file == null || file.getLocationURI() == null) {
			return;
		}
		DbgpRequest request = new DbgpRequest("breakpoint_set");
		request.addOption("-t", "line");
		request.addOption("-r", 1);
		request.addOption("-f", file.getLocationURI());
		request.addOption("-n", ((ITextSelection) selection).getStartLine() + 1);
		try {
			((IScriptThread) target).getDbgpSession().getCommunicator().communicate(request);
		} catch (DbgpException e) {
			throw new CoreException(new org.eclipse.core.runtime.Status(org.eclipse.core.runtime.IStatus.ERROR,
					org.eclipse.dltk.debug.core.DLTKDebugPlugin.PLUGIN_ID, e.getMessage(), e));
		}
		target.resume();
	}
}
