/*
 * Opens the tag dialog for resources. With a non-null action and a structured selection from
 * getLastSelection, it collects the selected resources, mapping DLTK source modules to their
 * underlying resource, and opens the dialog once for all of them; otherwise it falls back to the
 * file behind the active X3 editor. tagResource builds an X3TagResourceDialog on the active
 * workbench window's shell.
 */
package com.zenvonor.x3.xdt.dltk.ui.editor;

import com.zenvonor.x3.xdt.common.core.XdtResourceHelper;
import com.zenvonor.x3.xdt.common.ui.ui.X3Action;
import com.zenvonor.x3.xdt.dltk.internal.ui.editor.X3AbstractEditor;
import com.zenvonor.x3.xdt.dltk.internal.ui.explorer.tags.X3TagResourceDialog;

import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.dltk.core.ISourceModule;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Action which opens the tag dialog for the selected resources or for the file
 * of the active editor
 * 
 *
 */
public class X3TagResourceAction extends X3Action {

    @Override
    protected void run(IAction action, IWorkbenchPage page, IContainer container) {
        ISelection selection = getLastSelection();
        if (action != null && (selection instanceof IStructuredSelection)) {
            // A set, so a file selected both as a resource and as its source module appears once.
            HashSet<IResource> res = new HashSet<IResource>();
            for (Iterator<?> it = ((IStructuredSelection) selection).iterator(); it
                    .hasNext();) {
                Object element = it.next();
                if (element != null && element instanceof IResource) {
                    res.add((IResource) element);
                }
                if (element != null && element instanceof ISourceModule) {
                    res.add(((ISourceModule) element).getResource());
                }
            }
            // An empty collection opens nothing, and the return skips the editor fallback even
            // then.
            if (res.size() > 0) {
                tagResource(res.toArray(new IResource[res.size()]));
            }
            return;
        }

        X3AbstractEditor editor = page
                .getActiveEditor()
                .getAdapter(X3AbstractEditor.class);
        if (editor == null) {
            return;
        }
        // If the editor input does not resolve to a file, no dialog opens.
        IFile file = XdtResourceHelper.getFile(editor.getEditorInput());
        if (file != null) {
            tagResource(new IResource[] { file });
        }
    }

    private void tagResource(IResource[] resources) {
        IWorkbenchWindow worbenchWindow = PlatformUI.getWorkbench()
                .getActiveWorkbenchWindow();
        X3TagResourceDialog x3TagResources = new X3TagResourceDialog(
                worbenchWindow.getShell(), resources);
        x3TagResources.open();
    }
}
