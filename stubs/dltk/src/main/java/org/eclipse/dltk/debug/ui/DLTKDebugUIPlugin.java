package org.eclipse.dltk.debug.ui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class DLTKDebugUIPlugin extends org.eclipse.ui.plugin.AbstractUIPlugin {
	public static final String PLUGIN_ID = "org.eclipse.dltk.debug.ui";

	private static DLTKDebugUIPlugin plugin;
	private IPreferenceStore store;

	public DLTKDebugUIPlugin() {
		plugin = this;
	}

	/** The plug-in; made on first use when no bundle started it. */
	public static synchronized DLTKDebugUIPlugin getDefault() {
		if (plugin == null) {
			plugin = new DLTKDebugUIPlugin();
		}
		return plugin;
	}

	public synchronized IPreferenceStore getPreferenceStore() {
		if (store == null) {
			store = new ScopedPreferenceStore(InstanceScope.INSTANCE, PLUGIN_ID);
		}
		return store;
	}

	public static void errorDialog(String message, IStatus status) {
		ErrorDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Error", message, status);
	}
}
