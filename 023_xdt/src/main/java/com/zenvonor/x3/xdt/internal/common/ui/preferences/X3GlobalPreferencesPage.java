/*
 * Builds the root X3 page by hand rather than as a field-editor page. It shows a link that jumps
 * to the project properties page, a read-only text with the studio and session IDs, and two string
 * field editors for the external debugger name and parameter template. createContents loads both
 * editors from the plugin store and collects them in a list, and performOk walks that list to
 * write them back, so performOk relies on createContents having run first.
 */
package com.zenvonor.x3.xdt.internal.common.ui.preferences;

import com.zenvonor.x3.xdt.common.ui.X3Messages;
import com.zenvonor.x3.xdt.common.ui.editor.X3Constants;
import com.zenvonor.x3.xdt.internal.common.core.X3CommonCore;
import com.zenvonor.x3.xdt.internal.common.ui.CommonUIPlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.preference.StringFieldEditor;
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
 * The root X3 page: it shows the studio identifiers and a link to the project properties page, and
 * sets the external debugger that the legacy X3-Container launch runs in debug mode (X3Launcher).
 */
public class X3GlobalPreferencesPage extends PreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Filled by createContents and read by performOk; only editors added here are loaded and
	 * saved.
	 */
	private final List<FieldEditor> fields = new ArrayList<FieldEditor>();

	public X3GlobalPreferencesPage() {
		// Only the debugger fields are saved, on OK, so the Restore Defaults and Apply buttons are dropped.
		noDefaultAndApplyButton();
	}

	@Override
	protected IPreferenceStore doGetPreferenceStore() {
		// the store X3Launcher reads
		return CommonUIPlugin.getDefault().getPreferenceStore();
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
		// Without a width hint the wrapping link would grow to its full text width instead of
		// wrapping.
		gd1.widthHint = 300;
		extLink.setLayoutData(gd1);
		extLink.setText(X3Messages.X3GlobalPreferencePage_description);
		extLink.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Assumes the page is hosted in a workbench preference container; openPage with
				// null data switches that container to the project properties page.
				IWorkbenchPreferenceContainer container = (IWorkbenchPreferenceContainer) getContainer();
				container.openPage("com.zenvonor.x3.xdt.dltk.x3ProjectProperties", null);
			}
		});

		Text versionText = new Text(composite, SWT.WRAP | SWT.READ_ONLY | SWT.MULTI);
		GridData gd2 = new GridData(SWT.FILL, SWT.BEGINNING, true, true);
		versionText.setLayoutData(gd2);
		String infoText = "Studio ID: " + X3CommonCore.getDefault().getClientId();
		infoText += "\nStudio session ID: " + X3CommonCore.WORKSPACE_SESSION_ID;
		versionText.setText(infoText);

		// Each field editor sets a two-column GridLayout on its parent, so the editors get their
		// own composite instead of replacing the single-column layout of the outer one.
		Composite debugger = new Composite(composite, SWT.NONE);
		debugger.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		fields.add(new StringFieldEditor(X3Constants.PREFERENCES_DEBUGGER_NAME, X3Messages.DEBUGGER_NAME + X3Messages.COLON_STRING, debugger));
		fields.add(new StringFieldEditor(X3Constants.PREFERENCES_DEBUGGER_PARAMS,
				X3Messages.PARAMS_TEMPLATE_DEBUGGER + X3Messages.COLON_STRING, debugger));
		for (FieldEditor field : fields) {
			field.setPreferenceStore(getPreferenceStore());
			field.load();
		}

		Dialog.applyDialogFont(composite);

		return composite;
	}

	@Override
	public boolean performOk() {
		for (FieldEditor field : fields) {
			field.store();
		}
		// No validation is wired for these editors, so the page never blocks OK.
		return true;
	}
}
