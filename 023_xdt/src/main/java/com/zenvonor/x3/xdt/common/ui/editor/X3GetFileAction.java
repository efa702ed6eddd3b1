/*
 * Workbench action that, when run for a page and container, opens an X3GetFileDialog over the
 * window's shell, bound to that container, and shows it.
 */
package com.zenvonor.x3.xdt.common.ui.editor;

import com.zenvonor.x3.xdt.common.ui.ui.X3Action;
import com.zenvonor.x3.xdt.common.ui.ui.X3GetFileDialog;
import com.zenvonor.x3.xdt.common.ui.ui.X3StatusDialog;

import org.eclipse.core.resources.IContainer;
import org.eclipse.ui.IWorkbenchPage;

public class X3GetFileAction extends X3Action {

	@Override
	protected void run(IWorkbenchPage page, IContainer container) {
		X3StatusDialog x3GetFileDialog =  new X3GetFileDialog(page.getWorkbenchWindow().getShell(),container);
		x3GetFileDialog.open();
	}


}
