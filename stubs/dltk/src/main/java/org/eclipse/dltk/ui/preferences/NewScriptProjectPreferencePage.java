package org.eclipse.dltk.ui.preferences;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public abstract class NewScriptProjectPreferencePage extends org.eclipse.jface.preference.PreferencePage implements org.eclipse.ui.IWorkbenchPreferencePage {
	/** Whether new projects keep sources in a folder of their own. */
	public static final String SRCBIN_FOLDERS_IN_NEWPROJ = "org.eclipse.dltk.ui.wizards.srcBinFoldersInNewProjects";
	public static final String SRC_SRCNAME = "org.eclipse.dltk.ui.wizards.srcBinFoldersSrcName";

	private Button sourceFolder;

	public static void initDefaults(IPreferenceStore store) {
		store.setDefault(SRCBIN_FOLDERS_IN_NEWPROJ, false);
		store.setDefault(SRC_SRCNAME, "src");
	}

	public void init(org.eclipse.ui.IWorkbench workbench) {
	}

	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		sourceFolder = new Button(composite, SWT.CHECK);
		sourceFolder.setText("Create a separate source folder in new projects");
		sourceFolder.setSelection(getPreferenceStore().getBoolean(SRCBIN_FOLDERS_IN_NEWPROJ));
		return composite;
	}

	public boolean performOk() {
		getPreferenceStore().setValue(SRCBIN_FOLDERS_IN_NEWPROJ, sourceFolder.getSelection());
		return true;
	}
}
