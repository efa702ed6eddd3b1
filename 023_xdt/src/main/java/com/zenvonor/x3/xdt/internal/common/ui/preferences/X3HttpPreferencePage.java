/*
 * Edits the HTTP server port and a checkbox saying whether that port is used, both in the
 * http-server node adapted over the instance and default scopes. The port field is enabled only
 * while the checkbox is ticked. initialize sets this once after the stored values are loaded, and
 * propertyChange repeats it whenever a field editor reports a change.
 */
package com.zenvonor.x3.xdt.internal.common.ui.preferences;

import com.zenvonor.x3.xdt.common.ui.X3Messages;

import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class X3HttpPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	private IntegerFieldEditor httpServerPortField;
	private BooleanFieldEditor useHttpServerPortField;

	public X3HttpPreferencePage() {
		super(FieldEditorPreferencePage.GRID);
		IPreferenceStore store = new EclipsePreferencesAdapter(new InstanceScope(), new DefaultScope(),
				"com.zenvonor.x3.xdt.http.server");
		setPreferenceStore(store);
		setDescription(X3Messages.HTTP_PREF_DESCRIPTION);
	}

	@Override
	public void init(IWorkbench workbench) {
	}

	@Override
	protected void createFieldEditors() {
		useHttpServerPortField = new BooleanFieldEditor("preferences.http.server.port.use",
				X3Messages.USE_HTTP_SERVER_PORT_STRING + X3Messages.COLON_STRING, getFieldEditorParent());
		httpServerPortField = new IntegerFieldEditor("preferences.http.server.port",
				X3Messages.HTTP_SERVER_PORT_STRING + X3Messages.COLON_STRING, getFieldEditorParent());
		addField(useHttpServerPortField);
		addField(httpServerPortField);
	}

	@Override
	protected void initialize() {
		// super.initialize loads every field from the store, so getBooleanValue reflects the saved
		// checkbox state only after this call.
		super.initialize();

		httpServerPortField.setEnabled(useHttpServerPortField.getBooleanValue(), getFieldEditorParent());
	}

	@Override
	protected void checkState() {
		super.checkState();
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Super keeps the page validity in step. Disabling the port field does not skip it, since
		// OK still stores every added field.
		super.propertyChange(event);

		httpServerPortField.setEnabled(useHttpServerPortField.getBooleanValue(), getFieldEditorParent());
	}
}
