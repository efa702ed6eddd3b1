/*
 * Asks for a new name for a tag. The text field starts out holding the old name, fully selected.
 * The OK button stays disabled until the typed name is non-empty and differs from the old name,
 * ignoring case. On OK the text is stored as a one-element selection result, which the caller
 * reads through getResult() after open() returns OK.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.explorer.tags;

import com.zenvonor.x3.xdt.common.ui.X3DialogHelper;
import com.zenvonor.x3.xdt.dltk.internal.ui.X3UIMessages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.SelectionDialog;

@SuppressWarnings("restriction")
public class X3RenameTagDialog extends SelectionDialog {
	private Text nameBox = null;
	/**
	 * The name being replaced; it pre-fills the field and is the value the new name must differ
	 * from.
	 */
	private String oldName;

	public X3RenameTagDialog(Shell parent, String oldName) {
		super(parent);
		this.oldName = oldName;
		setTitle(X3UIMessages.TAG_RENAME);
		setHelpAvailable(false);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		createFields(area);
		return area;
	}

	@Override
	protected Control createContents(Composite parent) {
		Control content = super.createContents(parent);
		// Disabled here because the button bar is built only after createDialogArea has run, so
		// the button doesn't exist yet when the fields are made; the field starts with the
		// unchanged old name, which isn't a valid answer.
		getOkButton().setEnabled(false);
		return content;
	}

	protected void createFields(Composite parent) {
		Composite group = new Composite(parent, SWT.NONE);
		group.setLayout(new GridLayout(2, false));
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		nameBox = X3DialogHelper.addTextField(group, X3UIMessages.NEW_NAME, false, oldName);
		// Selecting all lets the first keystroke replace the whole old name.
		nameBox.selectAll();
		nameBox.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				String newName = nameBox.getText();
				// The comparison ignores case, so renaming "Build" to "build" keeps OK disabled;
				// X3Tag also treats names that differ only in case as the same tag.
				getOkButton().setEnabled(!newName.isEmpty() && !oldName.equalsIgnoreCase(newName));
			}
		});
	}

	@Override
	protected void okPressed() {
		String newName = nameBox.getText();
		// The result must be set before super.okPressed, which closes the dialog and disposes
		// nameBox.
		setSelectionResult(new String[] { newName });
		super.okPressed();
	}
}
