package org.eclipse.dltk.ui;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.dltk.core.IModelElement;
import org.eclipse.dltk.internal.ui.editor.EditorUtility;
import org.eclipse.dltk.internal.ui.editor.ISourceModuleDocumentProvider;
import org.eclipse.dltk.internal.ui.editor.SourceModuleDocumentProvider;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class DLTKUIPlugin extends org.eclipse.ui.plugin.AbstractUIPlugin {
	public static final String PLUGIN_ID = "org.eclipse.dltk.ui";

	private static DLTKUIPlugin plugin;
	private IPreferenceStore store;
	private IDialogSettings settings;
	private ISourceModuleDocumentProvider documentProvider;

	public DLTKUIPlugin() {
		plugin = this;
	}

	/** The plug-in; made on first use when no bundle started it. */
	public static synchronized DLTKUIPlugin getDefault() {
		// This stub makes the plug-in on first call, unlike DLTK, which gives null until the
		// bundle has made it.
		if (plugin == null) {
			plugin = new DLTKUIPlugin();
		}
		return plugin;
	}

	public synchronized IPreferenceStore getPreferenceStore() {
		if (store == null) {
			store = new ScopedPreferenceStore(InstanceScope.INSTANCE, PLUGIN_ID);
		}
		return store;
	}

	public synchronized IDialogSettings getDialogSettings() {
		if (settings == null) {
			settings = new DialogSettings("Workbench");
		}
		return settings;
	}

	public static synchronized ISourceModuleDocumentProvider getDocumentProvider() {
		DLTKUIPlugin p = getDefault();
		if (p.documentProvider == null) {
			p.documentProvider = new SourceModuleDocumentProvider();
		}
		return p.documentProvider;
	}

	/** The provider of the source modules of the editors. */
	public ISourceModuleDocumentProvider getWorkingCopyManager() {
		return getDocumentProvider();
	}

	public static IWorkbenchPage getActivePage() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		return window == null ? null : window.getActivePage();
	}

	public static Shell getActiveWorkbenchShell() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		return window == null ? null : window.getShell();
	}

	public static org.eclipse.dltk.core.ISourceModule getEditorInputModelElement(IEditorInput input) {
		return EditorUtility.getEditorInputModelElement(input);
	}

	/** The hint shown under a hover that can take the focus. */
	public static String getAdditionalInfoAffordanceString() {
		return "Press 'F2' for focus";
	}

	public static void log(Throwable e) {
		IStatus status = new Status(IStatus.ERROR, PLUGIN_ID, String.valueOf(e.getMessage()), e);
		ILog log = Platform.isRunning() ? Platform.getLog(DLTKUIPlugin.class) : null;
		if (log != null) {
			log.log(status);
		} else {
			System.err.println(status);
		}
	}
}
