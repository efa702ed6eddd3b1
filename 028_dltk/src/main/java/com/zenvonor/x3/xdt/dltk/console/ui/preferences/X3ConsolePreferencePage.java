/*
 * Preference page with one text field, in a grid layout, for the new-entry console prompt. The
 * field reads and writes the X3UI plugin's preference store under the key PREF_NEW_PROMPT.
 */
package com.zenvonor.x3.xdt.dltk.console.ui.preferences;

import com.zenvonor.x3.xdt.common.ui.X3Messages;
import com.zenvonor.x3.xdt.dltk.console.ui.X3ConsoleConstants;
import com.zenvonor.x3.xdt.dltk.internal.ui.X3UI;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class X3ConsolePreferencePage extends FieldEditorPreferencePage
		implements IWorkbenchPreferencePage {

	private StringFieldEditor newPrompt;

	public X3ConsolePreferencePage() {
		super(FieldEditorPreferencePage.GRID);
		// The store must be set before createFieldEditors runs, because the field editors load and
		// save their values through the page's store.
		setPreferenceStore(X3UI.getDefault().getPreferenceStore());
	}

	protected void createFieldEditors() {
		newPrompt = new StringFieldEditor(
				X3ConsoleConstants.PREF_NEW_PROMPT,
				new StringBuilder(X3Messages.CONSOLE_NEW_PROMPT + X3Messages.COLON_STRING).toString(),
				getFieldEditorParent());
		addField(newPrompt);
	}

	public void init(IWorkbench workbench) {
	}

}
