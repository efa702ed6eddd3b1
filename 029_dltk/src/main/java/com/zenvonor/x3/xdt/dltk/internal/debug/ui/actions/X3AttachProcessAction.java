/*
 * Workbench action that opens the session list dialog, parented to the shell of the page's window;
 * the container argument is ignored and init keeps no window reference.
 */
package com.zenvonor.x3.xdt.dltk.internal.debug.ui.actions;

import com.zenvonor.x3.xdt.common.ui.ui.X3Action;
import com.zenvonor.x3.xdt.dltk.debug.ui.X3SessionListDialog;

import org.eclipse.core.resources.IContainer;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;

public class X3AttachProcessAction extends X3Action {

    public void init(IWorkbenchWindow window) {}
    
    protected void run(IWorkbenchPage page, IContainer container) {
        X3SessionListDialog dlg = new X3SessionListDialog(page.getWorkbenchWindow().getShell());
        dlg.open();
    }
}
