package org.eclipse.dltk.ui.actions;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.dltk.core.IMethod;
import org.eclipse.dltk.core.IModelElement;
import org.eclipse.dltk.core.ISourceModule;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class OpenMethodAction extends OpenTypeAction {
	protected String getOpenTypeDialogMessage() {
		return "Select a routine to open";
	}

	protected String getOpenTypeDialogTitle() {
		return "Open Routine";
	}

	/** Lists the routines of all modules; opens the chosen one at its declaration. */
	public void run() {
		if (getWindow() == null) {
			init(org.eclipse.ui.PlatformUI.getWorkbench().getActiveWorkbenchWindow());
		}
		try {
			List<IMethod> methods = new ArrayList<IMethod>();
			for (ISourceModule module : collectModules()) {
				for (IModelElement child : module.getChildren()) {
					if (child instanceof IMethod) {
						methods.add((IMethod) child);
					}
				}
			}
			Object chosen = choose(methods.toArray(), getOpenTypeDialogTitle(), getOpenTypeDialogMessage());
			if (chosen instanceof IMethod) {
				IMethod method = (IMethod) chosen;
				IEditorPart editor = IDE.openEditor(getWindow().getActivePage(), (IFile) method.getResource());
				if (editor instanceof ITextEditor && method.getSourceRange() != null) {
					((ITextEditor) editor).selectAndReveal(method.getSourceRange().getOffset(), 0);
				}
			}
		} catch (CoreException e) {
			org.eclipse.jface.dialogs.MessageDialog.openError(getWindow().getShell(), getOpenTypeErrorTitle(),
					getOpenTypeErrorMessage());
		}
	}
}
