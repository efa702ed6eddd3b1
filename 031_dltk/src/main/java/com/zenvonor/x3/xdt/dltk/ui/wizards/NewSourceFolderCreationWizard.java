/*
 * Lets the user create a folder below an existing project or folder. init takes a default parent
 * from the selected resource, and the page shows it beside a name field and re-validates on every
 * keystroke. performFinish resolves both fields again into a workspace folder and creates it,
 * together with any missing folders between it and the parent. Finish is only enabled while the
 * page is complete, so performFinish can rely on a resolvable parent and a non-empty name.
 */
package com.zenvonor.x3.xdt.dltk.ui.wizards;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Creates a source folder in an X3 project (the wizard of the X3 perspective's new menu).
 */
public class NewSourceFolderCreationWizard extends Wizard implements INewWizard {
	/**
	 * Default parent taken from the selection: the selected container itself, or the parent of a
	 * selected file. It stays null when nothing adaptable to a resource was selected, which leaves
	 * the parent field empty.
	 */
	private IContainer fParent;
	private Page fPage;

	/** The parent folder and the name of the new folder. */
	private class Page extends WizardPage {
		private Text parentText;
		private Text nameText;

		Page() {
			super("NewSourceFolder");
			setTitle("Source Folder");
			setDescription("Create a source folder");
		}

		public void createControl(Composite parent) {
			Composite composite = new Composite(parent, SWT.NONE);
			composite.setLayout(new GridLayout(2, false));
			new Label(composite, SWT.NONE).setText("Parent:");
			parentText = new Text(composite, SWT.BORDER);
			parentText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			parentText.setText(fParent == null ? "" : fParent.getFullPath().toString());
			new Label(composite, SWT.NONE).setText("Folder name:");
			nameText = new Text(composite, SWT.BORDER);
			nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			// Listeners are added only after both fields exist, because validate reads nameText;
			// the setText above therefore fires no validation.
			parentText.addModifyListener(e -> validate());
			nameText.addModifyListener(e -> validate());
			// Runs once so the page starts incomplete: with a valid default parent no error is
			// shown yet, but Finish stays disabled because the name is empty.
			validate();
			setControl(composite);
		}

		IContainer getParentContainer() {
			IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(parentText.getText().trim());
			// Only a project or folder qualifies; the workspace root, a file, or text that names
			// no member gives null.
			return resource instanceof IContainer && resource.getType() != IResource.ROOT ? (IContainer) resource : null;
		}

		String getFolderName() {
			return nameText.getText().trim();
		}

		private void validate() {
			IContainer container = getParentContainer();
			if (container == null) {
				setErrorMessage("Choose an existing project or folder.");
			} else if (getFolderName().isEmpty()) {
				setErrorMessage(null);
			} else if (container.getFolder(new Path(getFolderName())).exists()) {
				setErrorMessage("The folder already exists.");
			} else {
				setErrorMessage(null);
			}
			setPageComplete(container != null && !getFolderName().isEmpty() && getErrorMessage() == null);
		}
	}

	public NewSourceFolderCreationWizard() {
		setWindowTitle("New Source Folder");
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		Object first = selection == null ? null : selection.getFirstElement();
		IResource resource = first instanceof IAdaptable ? ((IAdaptable) first).getAdapter(IResource.class) : null;
		if (resource != null) {
			fParent = resource instanceof IContainer ? (IContainer) resource : resource.getParent();
		}
	}

	@Override
	public void addPages() {
		fPage = new Page();
		addPage(fPage);
	}

	/** Creates the folder (and the missing folders above it). */
	@Override
	public boolean performFinish() {
		// The page was complete, so the container is non-null; a name such as "a/b" gives a nested
		// folder, whose missing "a" is created first by create's recursion, which stops at the
		// first non-folder parent.
		IFolder folder = fPage.getParentContainer().getFolder(new Path(fPage.getFolderName()));
		try {
			create(folder);
			return true;
		} catch (CoreException e) {
			fPage.setErrorMessage(e.getMessage());
			return false;
		}
	}

	private static void create(IFolder folder) throws CoreException {
		if (folder.exists()) {
			return;
		}
		if (folder.getParent() instanceof IFolder) {
			create((IFolder) folder.getParent());
		}
		folder.create(true, true, new NullProgressMonitor());
	}
}
