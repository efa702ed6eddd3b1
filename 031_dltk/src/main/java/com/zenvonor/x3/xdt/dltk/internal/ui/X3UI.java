package com.zenvonor.x3.xdt.dltk.internal.ui;

import com.zenvonor.x3.xdt.common.core.connector.X3SessionManager;
import com.zenvonor.x3.xdt.common.core.diagnostics.StatusInfo;
import com.zenvonor.x3.xdt.dltk.internal.ui.text.X3TextTools;
import com.zenvonor.x3.xdt.internal.common.core.X3CommonCore;
import com.zenvonor.x3.xdt.internal.common.core.X3ProvisioningOperation;

import java.net.MalformedURLException;
import java.net.URI;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.dltk.console.ui.ScriptConsoleUIPlugin;
import org.eclipse.dltk.core.DLTKCore;
import org.eclipse.dltk.core.ElementChangedEvent;
import org.eclipse.dltk.internal.ui.editor.ISourceModuleDocumentProvider;
import org.eclipse.dltk.ui.DLTKUILanguageManager;
import org.eclipse.dltk.ui.DLTKUIPlugin;
import org.eclipse.dltk.ui.IDLTKUILanguageToolkit;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.templates.ContextTypeRegistry;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.editors.text.templates.ContributionContextTypeRegistry;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Version;
import org.osgi.service.prefs.BackingStoreException;

public class X3UI extends AbstractUIPlugin {
	private X3TextTools fX3TextTools;

	/**
	 * The plug-in ID
	 */
	public static final String PLUGIN_ID = "com.zenvonor.x3.xdt.dltk.ui"; //$NON-NLS-1$

	/**
	 * The constant for the X3 action set ID.
	 */
	public static final String ID_ACTION_SET = PLUGIN_ID + ".X3ActionSet"; //$NON-NLS-1$

	/**
	 * The constant for the X3 navigate action set ID.
	 */
	public static final String ID_NAVIGATE_ACTION_SET = PLUGIN_ID + ".NavigateActionSet"; //$NON-NLS-1$

	/**
	 * The contextTypeRegistry for the X3 templates
	 */
	private ContextTypeRegistry _contextTypeRegistry;

	// ======================================================================
	// Variables

	/**
	 * Singleton instance
	 */
	private static X3UI plugin;

	/**
	 * File buffer provider used in annotation model management
	 */
	private ISourceModuleDocumentProvider sourceModuleDocumentProvider;

	/**
	 * Creates new X3 plug-in instance.
	 */
	public X3UI() {
		super();

		// Singleton instance
		plugin = this;
	}

	/**
	 * Does the change log needs to be displayed ? Records the current version
	 * as the last one when it does.
	 * 
	 * @return true if the bundle version is newer than the last recorded one
	 */
	private boolean displayChangeLog() {
		// Shares the common core plug-in's configuration node, so the last-shown version is
		// tracked per installation and not per workspace.
		IEclipsePreferences preferences = ConfigurationScope.INSTANCE.getNode("com.zenvonor.x3.xdt.common.core"); //$NON-NLS-1$

		// With no recorded version the default "1.0.0" is used, so a first run with any newer
		// bundle version shows the change log.
		String last = preferences.get("preferences.auto_update.last.version", "1.0.0"); //$NON-NLS-1$ //$NON-NLS-2$
		Version lastVersion = new Version(last);

		Version currentVersion = new Version(X3CommonCore.getDefault().getBundleVersionString());

		// Only a strictly newer bundle triggers the change log; an equal or older version leaves
		// the recorded value untouched.
		if (lastVersion.compareTo(currentVersion) < 0) {
			// Records the version before the log is shown, so a failed browser open does not retry
			// on the next start.
			updateLastVersion();
			return true;
		}
		return false;
	}

	private void updateLastVersion() {
		IEclipsePreferences preferences = ConfigurationScope.INSTANCE.getNode("com.zenvonor.x3.xdt.common.core"); //$NON-NLS-1$

		preferences.put("preferences.auto_update.last.version", X3CommonCore.getDefault() //$NON-NLS-1$
				.getBundleVersionString());
		try {
			// A failed flush is only logged; the new version then lives in memory alone and the
			// change log may reappear after a restart.
			preferences.flush();
		} catch (BackingStoreException exception) {
			X3CommonCore.logException("Failed to save changelog marker", exception); //$NON-NLS-1$
		}
	}

	/**
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(final BundleContext context) throws Exception {
		super.start(context);

		// Initialize Console plug-in
		ScriptConsoleUIPlugin.getDefault();

		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		workspace.addResourceChangeListener(X3ResourceManager.getDefault());
		// Source modules added or removed in a connected project are created or deleted on the server
		DLTKCore.addElementChangedListener(new X3ElementChangeListener(), ElementChangedEvent.POST_CHANGE);

		if (displayChangeLog()) {
			// Deferred to the UI thread because start() may run before the workbench and its
			// browser support are usable.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					try {
						// open the browser in an editor
						
						IWebBrowser browser = PlatformUI.getWorkbench().getBrowserSupport().createBrowser("com.zenvonor.x3.xdt.ui.update");
						URI uri = X3ProvisioningOperation.getRootUri();
						
						// Resolved against the provisioning root URI, so the page name is relative
						// to wherever that root points.
						browser.openURL(uri.resolve("changelog-2.x.html").toURL());
					} catch (PartInitException e) {
						e.printStackTrace();
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
				}
			});
		}
		


		if (X3ProvisioningOperation.needCheck()) {
			final Job job = new Job("SAFE X3 studio auto-updating") {

				// Counts attempts across reschedules because the same Job instance is rescheduled
				// and keeps this field.
				private int tries = 3;

				@Override
				protected IStatus run(IProgressMonitor monitor) {
					final X3ProvisioningOperation pop = new X3ProvisioningOperation();
					final IStatus status = pop.checkAndUpdate().getStatus();
					if (status.isOK()) {
						X3CommonCore.logInfo("Auto update succeeded: " + pop.getUpdateVersion());
						// The restart question needs the UI thread, while the job runs on a worker
						// thread.
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								if (MessageDialog
										.openQuestion(
												null,
												"SAFE X3 Studio auto update process",
												"Your plug-in has been updated to "
														+ pop.getUpdateVersion()
														+ ". You will need to restart the Eclipse for the changes to take effect. Would you like to restart now?")) {
									PlatformUI.getWorkbench().restart();
								}
							}
						});

					} else if (status.getSeverity() == IStatus.INFO) {
						X3CommonCore.logInfo("Auto update info: " + status.getMessage());
					} else {
						// Any other failure retries up to three attempts in total, each two
						// seconds apart; after the third the failure is logged and returned.
						tries--;
						if (tries > 0) {
							schedule(2000);
							// Returns OK for an attempt that will be retried, so the job framework
							// reports no error for it.
							return StatusInfo.OK_STATUS;
						}
						X3CommonCore.logInfo("Auto update failed: " + status.getMessage());
					}
					return status;
				}
			};
			// Delayed two seconds so the update check does not compete with plug-in startup.
			job.schedule(2000);
		}
	}

	/**
	 * Stops the X3 session manager.
	 * 
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {

		// Sessions are stopped before the singleton is cleared, while getDefault() still returns
		// this plug-in.
		X3SessionManager.getDefault().stop();

		// Nullify
		plugin = null;

		super.stop(context);
	}

	/**
	 * Returns the singleton instance of this plug-in runtime class.
	 * 
	 * @return X3 plug-in instance
	 */
	public static X3UI getDefault() {
		return plugin;
	}

	/**
	 * Returns the file buffer provider to be used in working with X3 file
	 * buffers.
	 * 
	 * @return the file buffer provider
	 */
	public synchronized ISourceModuleDocumentProvider getSourceModuleDocumentProvider() {
		// Delegates to the shared DLTK provider; the sourceModuleDocumentProvider field is not
		// used here.
		return DLTKUIPlugin.getDocumentProvider();
	}

	/**
	 * @return X3 document provider instance.
	 */
	public static ISourceModuleDocumentProvider getDocumentProvider() {
		return getDefault().getSourceModuleDocumentProvider();
	}

	/**
	 * Returns an image descriptor for the image file at the given path in this
	 * plug-in.
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	/**
	 * @return X3 text tools instance.
	 */
	public synchronized X3TextTools getTextTools() {
		IDLTKUILanguageToolkit x3languageToolkit = DLTKUILanguageManager
				.getLanguageToolkit("com.zenvonor.x3.xdt.ui.x3nature"); //$NON-NLS-1$
		// The cast assumes the toolkit registered for this nature returns X3TextTools; any other
		// type throws ClassCastException.
		return (X3TextTools) x3languageToolkit.getTextTools();
	}

	/**
	 * @return internal text tools instance.
	 */
	public synchronized X3TextTools internalgetTextTools() {
		// Lazily created once and reused; synchronized so concurrent callers get the same
		// instance.
		if (fX3TextTools == null) {
			fX3TextTools = new X3TextTools(true);
		}

		return fX3TextTools;
	}

	// ======================================================================
	// Common facility

	public static void error(String message) {
		// Uses the static instance directly, so calling this before start or after stop throws
		// NullPointerException.
		plugin.getLog().log(new Status(Status.ERROR, PLUGIN_ID, 0, message, null));
	}

	public static void error(String message, Throwable t) {
		plugin.getLog().log(new Status(Status.ERROR, PLUGIN_ID, 0, message, t));
	}

	/**
	 * Returns the contextTypeRegistry for the complete X3 contributions
	 */
	public synchronized ContextTypeRegistry getTemplateContextRegistry() {
		// Built once on first use; later calls return the same registry with both context types.
		if (_contextTypeRegistry == null) {
			ContributionContextTypeRegistry registry = new ContributionContextTypeRegistry();
			registry.addContextType("x3UniversalTemplateContextType"); //$NON-NLS-1$
			registry.addContextType("x3docTemplateContextType"); //$NON-NLS-1$
			_contextTypeRegistry = registry;
		}
		return _contextTypeRegistry;
	}

	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		return getDefault().getWorkbench().getActiveWorkbenchWindow();
	}

	public static Shell getActiveWorkbenchShell() {
		IWorkbenchWindow window = getActiveWorkbenchWindow();
		// There is no active window when no workbench window has focus, so callers must handle
		// null.
		if (window != null) {
			return window.getShell();
		}
		return null;
	}

	public static final String getAdditionalInfoAffordanceString() {
		// Returns null when the editors' hover affordance preference is off, so callers skip the
		// hint text.
		if (!EditorsUI
				.getPreferenceStore()
				.getBoolean(
						"showTextHoverAffordance")) //$NON-NLS-1$
			return null;
		return X3UIMessages.ADDITIONALINFO_AFFORDANCE;
	}

}
