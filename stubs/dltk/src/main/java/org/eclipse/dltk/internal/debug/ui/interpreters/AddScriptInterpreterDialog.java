package org.eclipse.dltk.internal.debug.ui.interpreters;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class AddScriptInterpreterDialog extends org.eclipse.jface.dialogs.StatusDialog {
	private Text name;
	private Text location;
	private String interpreterName = "";
	private String interpreterLocation = "";

	public AddScriptInterpreterDialog(Shell parent) {
		super(parent);
		setTitle("Add Interpreter");
	}

	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		composite.setLayout(new GridLayout(2, false));
		new Label(composite, SWT.NONE).setText("Name:");
		name = new Text(composite, SWT.BORDER);
		name.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		new Label(composite, SWT.NONE).setText("Executable:");
		location = new Text(composite, SWT.BORDER);
		location.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return composite;
	}

	protected void okPressed() {
		interpreterName = name.getText().trim();
		interpreterLocation = location.getText().trim();
		super.okPressed();
	}

	public String getInterpreterName() {
		return interpreterName;
	}

	public String getInterpreterLocation() {
		return interpreterLocation;
	}
}
