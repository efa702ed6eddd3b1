package org.eclipse.dltk.ui.wizards;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.dltk.core.IModelElement;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public abstract class NewSourceModuleWizard extends org.eclipse.jface.wizard.Wizard implements org.eclipse.ui.INewWizard {
	private IStructuredSelection selection;
	private NewSourceModulePage page;
	private IModelElement created;

	protected abstract NewSourceModulePage createNewSourceModulePage();

	public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
		this.selection = currentSelection;
	}

	public void addPages() {
		page = createNewSourceModulePage();
		page.init(selection);
		addPage(page);
	}

	/** Creates the file that the first page names. */
	public boolean performFinish() {
		// The new file is not opened in an editor, unlike DLTK's wizard.
		try {
			created = page.createFile(new NullProgressMonitor());
			return created != null;
		} catch (CoreException e) {
			page.setErrorMessage(e.getMessage());
			return false;
		}
	}

	public IModelElement getCreatedElement() {
		return created;
	}
}
