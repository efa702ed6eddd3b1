package com.zenvonor.x3.xdt.internal.common.ui.preferences;

import com.zenvonor.x3.xdt.common.ui.X3Messages;
import com.zenvonor.x3.xdt.internal.common.core.X3CommonCore;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.preferences.IWorkbenchPreferenceContainer;

/**
 * Information-only page: it shows the studio identifiers and a link to the project properties
 * page, and stores nothing.
 */
public class X3GlobalPreferencesPage extends PreferencePage implements IWorkbenchPreferencePage {

	public X3GlobalPreferencesPage() {
		// Nothing here is saved, so the Restore Defaults and Apply buttons are dropped.
		noDefaultAndApplyButton();
	}

	@Override
	public void init(IWorkbench workbench) {
	}

	@Override
	protected Control createContents(Composite parent) {

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout layout = new GridLayout();
		composite.setLayout(layout);

		Link extLink = new Link(composite, SWT.WRAP);
		GridData gd1 = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		// Without a width hint, a wrapping Link asks for its full text width and widens the page.
		gd1.widthHint = 300;
		extLink.setLayoutData(gd1);
		extLink.setText(X3Messages.X3GlobalPreferencePage_description);
		extLink.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The cast holds only when the page is shown inside a workbench preference
				// container.
				IWorkbenchPreferenceContainer container = (IWorkbenchPreferenceContainer) getContainer();
				// The id must match a registered page, or nothing opens.
				container.openPage("com.zenvonor.x3.xdt.dltk.x3ProjectProperties", null);
			}
		});

		// Read-only text rather than a label, so the IDs can be selected and copied.
		Text versionText = new Text(composite, SWT.WRAP | SWT.READ_ONLY | SWT.MULTI);
		GridData gd2 = new GridData(SWT.FILL, SWT.BEGINNING, true, true);
		versionText.setLayoutData(gd2);
		String infoText = "Studio ID: " + X3CommonCore.getDefault().getClientId();
		infoText += "\nStudio session ID: " + X3CommonCore.WORKSPACE_SESSION_ID;
		versionText.setText(infoText);

		// This covers only the controls that already exist, so it must stay after they are
		// created.
		Dialog.applyDialogFont(composite);

		return composite;
	}
}
