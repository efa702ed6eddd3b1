/*
 * Edits lock settings in the same common-core node as the connection page: an integer lock refresh
 * rate and two checkboxes, one allowing unlock and one allowing unlock of all. The second checkbox
 * is enabled only while the first is ticked. This is set once in initialize after the values load,
 * and again on each field-editor change event.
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

public class X3LockPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	private IntegerFieldEditor refreshRateField;
	private BooleanFieldEditor unlockField;
	private BooleanFieldEditor unlockAllField;

	public X3LockPreferencePage() {
		super(FieldEditorPreferencePage.GRID);
		IPreferenceStore store = new EclipsePreferencesAdapter(new InstanceScope(), new DefaultScope(),
				"com.zenvonor.x3.xdt.common.core");
		setPreferenceStore(store);
		setDescription(X3Messages.LOCK_PREF_DESCRIPTION);
	}

	@Override
	public void init(IWorkbench workbench) {
	}

	@Override
	protected void createFieldEditors() {
		// Accepts only whole numbers from 0 upward by default; anything else marks the page
		// invalid and disables OK.
		refreshRateField = new IntegerFieldEditor("preferences.connection.lock_refresh_rate",
				X3Messages.LOCK_REFRESH_RATE_STRING + X3Messages.COLON_STRING, getFieldEditorParent());
		unlockField = new BooleanFieldEditor("preferences.lock.unlock.enable", X3Messages.ALLOW_UNLOCK_STRING,
				getFieldEditorParent());
		unlockAllField = new BooleanFieldEditor("preferences.lock.unlock.enable.all",
				X3Messages.ALLOW_UNLOCK_ALL_STRING, getFieldEditorParent());

		addField(refreshRateField);
		addField(unlockField);
		addField(unlockAllField);
	}

	@Override
	protected void initialize() {
		super.initialize();

		// A disabled unlock-all checkbox keeps its value and is still stored on OK, so a saved
		// true survives while unlock is off.
		unlockAllField.setEnabled(unlockField.getBooleanValue(), getFieldEditorParent());
	}

	@Override
	protected void checkState() {
		super.checkState();
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		super.propertyChange(event);

		unlockAllField.setEnabled(unlockField.getBooleanValue(), getFieldEditorParent());
	}

}
