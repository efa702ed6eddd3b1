package org.eclipse.dltk.ui.wizards;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class ProjectWizardSecondPage extends org.eclipse.jface.wizard.WizardPage {
	private final ProjectWizardFirstPage firstPage;

	public ProjectWizardSecondPage(ProjectWizardFirstPage firstPage) {
		super("ProjectWizardSecondPage");
		this.firstPage = firstPage;
		setTitle("Script Settings");
	}

	/** Shows where the project goes; its folders are its build path. */
	public void createControl(Composite parent) {
		// Only text; the DLTK page edits the build path.
		Label label = new Label(parent, SWT.WRAP);
		label.setText("The sources of the project are its folders.");
		setControl(label);
	}

	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			setDescription("Project " + firstPage.getProjectName());
		}
	}
}
