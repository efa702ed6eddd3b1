/*
 * Shows one integer field for the connection timeout, which the JFace page loads from the store
 * when it opens and writes back on OK. The store adapts the instance scope over the default scope
 * for the common-core node, the same node the lock page edits.
 */
package com.zenvonor.x3.xdt.internal.common.ui.preferences;

import com.zenvonor.x3.xdt.common.ui.X3Messages;

import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page to modify connection parameters of the X3 Server.
 */
public class X3ConnectionPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	private IntegerFieldEditor timeoutField;

	public X3ConnectionPreferencePage() {
		super(FieldEditorPreferencePage.GRID);
		IPreferenceStore store = new EclipsePreferencesAdapter(new InstanceScope(), new DefaultScope(),
				"com.zenvonor.x3.xdt.common.core");
		setPreferenceStore(store);
		setDescription(X3Messages.CONNECTION_PREF_DESCRIPTION);
	}

	@Override
	public void init(IWorkbench workbench) {
	}

	@Override
	public void createFieldEditors() {
		// IntegerFieldEditor accepts only whole numbers from 0 to Integer.MAX_VALUE by default, so
		// a negative or non-numeric timeout marks the page invalid and disables OK.
		timeoutField = new IntegerFieldEditor("preferences.connection.timeout",
				X3Messages.TIMEOUT_STRING + X3Messages.COLON_STRING, getFieldEditorParent());
		addField(timeoutField);
	}

	@Override
	protected void checkState() {
		super.checkState();
	}

}
