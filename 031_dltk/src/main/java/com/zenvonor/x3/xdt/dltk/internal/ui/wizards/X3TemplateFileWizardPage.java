/*
 * A wizard page with a check box, a path field and a browse button for choosing a template file.
 * update() runs on every toggle of the box and every edit of the path. It enables the field and
 * the button only while the box is checked, and keeps the page incomplete until the path names an
 * existing file. The wizard reads the outcome through isTemplateFile and getSelectedFile.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.wizards;

import com.zenvonor.x3.xdt.common.ui.X3Messages;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Second page of the new X3 file wizard: the new file may start from a template file, whose
 * text then fills the new script.
 */
public class X3TemplateFileWizardPage extends X3WizardPage {
	private Button useTemplate;
	private Text templatePath;
	private Button browse;

	public X3TemplateFileWizardPage(String pageName) {
		super(pageName);
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		// Three columns: the label, a path field that stretches, and the browse button. The check
		// box spans all three.
		composite.setLayout(new GridLayout(3, false));
		useTemplate = new Button(composite, SWT.CHECK);
		useTemplate.setText(X3Messages.USE_TEMPLATE == null ? "Use a template" : X3Messages.USE_TEMPLATE);
		useTemplate.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		new Label(composite, SWT.NONE).setText(
				X3Messages.WIZARD_NEW_FILE_PAGE2_TABLE_TITLE == null ? "Template:" : X3Messages.WIZARD_NEW_FILE_PAGE2_TABLE_TITLE);
		templatePath = new Text(composite, SWT.BORDER);
		templatePath.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		browse = new Button(composite, SWT.PUSH);
		browse.setText("...");
		browse.addListener(SWT.Selection, e -> {
			FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
			String chosen = dialog.open();
			// A chosen path replaces the field text, which fires update through the modify
			// listener; cancelling leaves the field unchanged.
			if (chosen != null) {
				templatePath.setText(chosen);
			}
		});
		useTemplate.addListener(SWT.Selection, e -> update());
		templatePath.addModifyListener(e -> update());
		// Runs once at the start, so with the box unchecked the field and button begin disabled
		// and the page starts complete.
		update();
		setControl(composite);
	}

	private void update() {
		boolean template = useTemplate.getSelection();
		templatePath.setEnabled(template);
		browse.setEnabled(template);
		// For example, with the box checked and a path to a file that does not exist, the page
		// shows the error and stays incomplete. Unchecking the box clears the error whatever the
		// path says.
		if (template && getSelectedFile() == null) {
			setErrorMessage("Choose an existing template file.");
			setPageComplete(false);
		} else {
			setErrorMessage(null);
			setPageComplete(true);
		}
	}

	public boolean isTemplateFile() {
		// Returns false before createControl has built the box.
		return useTemplate != null && useTemplate.getSelection();
	}

	/** The chosen template file when it exists, else null. */
	public File getSelectedFile() {
		if (templatePath == null || templatePath.getText().trim().isEmpty()) {
			return null;
		}
		File file = new File(templatePath.getText().trim());
		// The path is trimmed first; a directory or a missing path gives null.
		return file.isFile() ? file : null;
	}
}
