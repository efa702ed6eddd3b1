package org.eclipse.dltk.ui.wizards;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class ProjectWizardFirstPage extends org.eclipse.jface.wizard.WizardPage {
	private Text nameText;
	private String projectName = "";

	public ProjectWizardFirstPage() {
		super("ProjectWizardFirstPage");
		setPageComplete(false);
	}

	/** Whether the project needs an interpreter. */
	protected boolean interpeterRequired() {
		return true;
	}

	public String getProjectName() {
		return nameText == null ? projectName : nameText.getText().trim();
	}

	public void setProjectName(String name) {
		this.projectName = name == null ? "" : name;
		if (nameText != null) {
			nameText.setText(projectName);
		}
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		new Label(composite, SWT.NONE).setText("Project name:");
		nameText = new Text(composite, SWT.BORDER);
		nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		nameText.setText(projectName);
		nameText.addModifyListener(e -> validate());
		validate();
		setControl(composite);
	}

	/**
	 * Only empty and existing names are refused; the DLTK page also refuses names
	 * IWorkspace.validateName rejects.
	 */
	private void validate() {
		String name = getProjectName();
		if (name.isEmpty()) {
			setErrorMessage(null);
			setPageComplete(false);
		} else if (org.eclipse.core.resources.ResourcesPlugin.getWorkspace().getRoot().getProject(name).exists()) {
			setErrorMessage("A project with this name already exists.");
			setPageComplete(false);
		} else {
			setErrorMessage(null);
			setPageComplete(true);
		}
	}
}
