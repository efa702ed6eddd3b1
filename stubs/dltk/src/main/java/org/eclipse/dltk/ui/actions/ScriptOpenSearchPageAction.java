package org.eclipse.dltk.ui.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.ui.IWorkbenchWindow;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public abstract class ScriptOpenSearchPageAction implements org.eclipse.ui.IWorkbenchWindowActionDelegate {
	private IWorkbenchWindow window;

	protected abstract String getSearchPageId();

	public void init(IWorkbenchWindow workbenchWindow) {
		this.window = workbenchWindow;
	}

	/** Opens the search dialog on the page of this language. */
	public void run(IAction action) {
		NewSearchUI.openSearchDialog(window, getSearchPageId());
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

	public void dispose() {
	}
}
