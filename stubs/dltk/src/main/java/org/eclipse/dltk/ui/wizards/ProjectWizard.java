/*
 * Unlike DLTK's project wizard, whose project creator also writes the project's build path, this
 * stub only creates and opens the project and adds the script nature, and the addPages here adds
 * no pages.
 */
package org.eclipse.dltk.ui.wizards;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.dltk.core.DLTKCore;
import org.eclipse.dltk.core.IScriptProject;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.IWorkbench;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public abstract class ProjectWizard extends org.eclipse.jface.wizard.Wizard implements org.eclipse.ui.INewWizard {
	private IProjectWizardInitializer.IProjectWizardState state;
	private IScriptProject created;

	public abstract String getScriptNature();

	public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
		state = new IProjectWizardInitializer.IProjectWizardState() {
			private String name = "";

			public String getProjectName() {
				return name;
			}

			public void setProjectName(String projectName) {
				this.name = projectName;
				ProjectWizardFirstPage first = firstPage();
				if (first != null) {
					first.setProjectName(projectName);
				}
			}
		};
	}

	public IProjectWizardInitializer.IProjectWizardState getWizardState() {
		return state;
	}

	private ProjectWizardFirstPage firstPage() {
		for (IWizardPage page : getPages()) {
			if (page instanceof ProjectWizardFirstPage) {
				return (ProjectWizardFirstPage) page;
			}
		}
		return null;
	}

	public void addPages() {
	}

	public void addPage(IWizardPage page) {
		super.addPage(page);
		if (page instanceof ProjectWizardFirstPage && state != null && !state.getProjectName().isEmpty()) {
			((ProjectWizardFirstPage) page).setProjectName(state.getProjectName());
		}
	}

	/** Creates and opens the project with the script nature. */
	public boolean performFinish() {
		ProjectWizardFirstPage first = firstPage();
		String name = first != null ? first.getProjectName() : state.getProjectName();
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		try {
			if (!project.exists()) {
				project.create(new NullProgressMonitor());
			}
			project.open(new NullProgressMonitor());
			IProjectDescription description = project.getDescription();
			if (!description.hasNature(getScriptNature())) {
				String[] natures = description.getNatureIds();
				String[] newNatures = new String[natures.length + 1];
				System.arraycopy(natures, 0, newNatures, 0, natures.length);
				newNatures[natures.length] = getScriptNature();
				description.setNatureIds(newNatures);
				project.setDescription(description, new NullProgressMonitor());
			}
			created = DLTKCore.create(project);
			return true;
		} catch (CoreException e) {
			if (first != null) {
				first.setErrorMessage(e.getMessage());
			}
			return false;
		}
	}

	public IScriptProject getCreatedElement() {
		return created;
	}
}
