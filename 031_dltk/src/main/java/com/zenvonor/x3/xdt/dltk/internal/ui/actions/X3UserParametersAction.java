/*
 * Opens the X3 user parameters dialog, parented to the shell of the page's workbench window,
 * whenever the X3Action base calls run.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.actions;

import com.zenvonor.x3.xdt.common.ui.ui.X3Action;
import com.zenvonor.x3.xdt.common.ui.ui.X3UserParametersDialog;

import org.eclipse.core.resources.IContainer;
import org.eclipse.ui.IWorkbenchPage;

public class X3UserParametersAction extends X3Action {

	@Override
	protected void run(IWorkbenchPage page, IContainer container) {
		X3UserParametersDialog dlg = new X3UserParametersDialog(page.getWorkbenchWindow().getShell()); 
		dlg.open();
	}
}
