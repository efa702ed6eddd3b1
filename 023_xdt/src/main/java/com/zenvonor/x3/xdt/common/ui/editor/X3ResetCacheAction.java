/*
 * Clears the cached data of the current project's X3 context when run. The workbench delegate
 * methods other than run are empty. With no current project nothing happens; otherwise the window
 * shows an hourglass cursor while the project context's resetCache runs, then the normal cursor
 * again.
 */
package com.zenvonor.x3.xdt.common.ui.editor;

import com.zenvonor.x3.xdt.internal.common.core.X3CommonCore;
import com.zenvonor.x3.xdt.internal.common.core.X3ProjectContext;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

public class X3ResetCacheAction extends Action implements IWorkbenchWindowActionDelegate {
	
	public X3ResetCacheAction() {
		

	}
	@Override
	public void init(IWorkbenchWindow window) {
		
	}

	@Override
	public void run(IAction action) {
		IProject project = EditorHelper.getCurrentProject();
		IWorkbenchWindow worbenchWindow = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();
		// Without a current project the action returns silently, with no message.
		if (project != null) {
			EditorHelper.showHourglassCursor(worbenchWindow.getShell());
			X3ProjectContext projectCtx = X3CommonCore.getContext(project);
			projectCtx.resetCache();
			EditorHelper.showNormalCursor(worbenchWindow.getShell());
		}
	}
	
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		
	}
	@Override
	public void dispose() {
		//Nothing to do
		
	}
}
