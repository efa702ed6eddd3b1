package com.zenvonor.x3.xdt.internal.common.ui;

import com.zenvonor.x3.xdt.common.core.XdtResourceHelper;
import com.zenvonor.x3.xdt.common.core.connector.IX3SessionChangeEvent;
import com.zenvonor.x3.xdt.common.core.connector.IX3SessionChangeListener;
import com.zenvonor.x3.xdt.common.core.connector.X3SessionHandler;
import com.zenvonor.x3.xdt.common.core.connector.X3SessionManager;
import com.zenvonor.x3.xdt.common.core.diagnostics.XdtLog;
import com.zenvonor.x3.xdt.common.ui.decorators.StatusDecorationManager;
import com.zenvonor.x3.xdt.common.ui.decorators.StatusDecorator;
import com.zenvonor.x3.xdt.common.ui.ui.X3ConnectionDialog;
import com.zenvonor.x3.xdt.common.ui.ui.X3CredentialResolver;
import com.zenvonor.x3.xdt.connector.XdtConnectorManager;
import com.zenvonor.x3.xdt.internal.common.ui.utils.X3LockedFileJob;

import java.net.URL;
import java.util.Enumeration;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class CommonUIPlugin extends AbstractUIPlugin implements IX3SessionChangeListener {

	/** The plug-in ID */
	public static final String PLUGIN_ID = "com.zenvonor.x3.xdt.common.ui"; //$NON-NLS-1$

	/** The shared instance */
	private static CommonUIPlugin plugin;

	/**
	 * Static so the log helpers can be called without the instance; it is set in start and cleared
	 * in stop.
	 */
	private static XdtLog logger;

	/** Helper class containing all resource descriptors */
	private ImageDescriptorRegistry _imageDescriptorRegistry;

	/** The decoration manager */
	private StatusDecorationManager statusDecorationManager;

	/**
	 * Returns the symbolic name of the bundle of the shared instance
	 * 
	 * @return the bundle symbolic name
	 */
	public static String getPluginId() {
		// Throws NullPointerException if called before start or after stop.
		return plugin.getBundle().getSymbolicName();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Must be assigned before the session wiring below, since listeners and resolvers may
		// reach back through getDefault.
		plugin = this;

		setLogger(new XdtLog(this));

		XdtConnectorManager.getDefault().setCredentialsResolver(new X3CredentialResolver());
		X3SessionManager.getDefault().setConnectorManager(XdtConnectorManager.getDefault());
		// Registered once per start; sessionChanged receives every session event from here on.
		X3SessionManager.getDefault().addSessionChangeListener(this);
	}

	private static void setLogger(XdtLog logger) {
		CommonUIPlugin.logger = logger;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		// The locked file job is stopped before the statics are cleared, so it can still log while
		// it shuts down.
		X3LockedFileJob.stop();
		plugin = null;
		logger = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static CommonUIPlugin getDefault() {
		return plugin;
	}

	public static void log(IStatus status) {
		// All log helpers throw NullPointerException while the plug-in is not started, because
		// logger is null then.
		logger.log(status);
	}

	public static void logInfo(String msg) {
		logger.logInfo(msg);
	}

	public static void logWarning(String msg) {
		logger.logWarning(msg);
	}

	public static void logError(String string) {
		logger.logError(string);
	}

	/**
	 * Logs an exception with an empty message
	 * 
	 * @param e the exception to log
	 */
	public static void logException(Exception e) {
		logger.logException("", e);
	}

	/**
	 * Logs an exception with the given message
	 * 
	 * @param string the message
	 * @param e the exception to log
	 */
	public static void logException(String string, Exception e) {
		logger.logException(string, e);
	}

	/**
	 * Returns image descriptor registry
	 * 
	 * @return image descriptor registry
	 */
	public static ImageDescriptorRegistry getImageDescriptorRegistry() {
		return getDefault().internalGetImageDescriptorRegistry();
	}

	/**
	 * Synchronized so concurrent first calls create only one registry.
	 */
	private synchronized ImageDescriptorRegistry internalGetImageDescriptorRegistry() {
		if (_imageDescriptorRegistry == null) {
			_imageDescriptorRegistry = new ImageDescriptorRegistry();
		}
		return _imageDescriptorRegistry;
	}

	/**
	 * Returns the status decoration manager, creating it on first use
	 * 
	 * @return the status decoration manager
	 */
	public synchronized StatusDecorationManager getStatusDecorationManager() {
		if (statusDecorationManager == null) {
			statusDecorationManager = new StatusDecorationManager();
		}
		return statusDecorationManager;
	}

	@Override
	protected ImageRegistry createImageRegistry() {
		// The base class calls this lazily, so the shared X3PluginImages registry is used in place
		// of a fresh one.
		return X3PluginImages.getImageRegistry();
	}

	/*
	 * Show a dialog for a connection failure if the session is not silent
	 */
	public void connectionFailed(IProject project, X3SessionHandler x3SessionHandler, String statusMessage) {
		// A null handler throws here; sessionChanged can pass one when the target is not an
		// X3SessionHandler.
		if (!x3SessionHandler.isSilent())
			X3ConnectionDialog.show(project, statusMessage);
	}

	/*
	 * Listen to the following session events :
	 * 
	 * - 1 : connection failure, shows the failure dialog
	 * - 2 : updates the X3 engine version attached to the project and starts the locked file job
	 * - 5 : refreshes the status decorations
	 */
	public void sessionChanged(IX3SessionChangeEvent event) {
		Object source = event.getSource();
		Object target = event.getTarget();

		switch (event.getType()) {
		case IX3SessionChangeEvent.CONNECTION_FAILED:
			if (source instanceof IProject) {
				String statusMessage = null;
				if (target instanceof X3SessionHandler) {
					statusMessage = ((X3SessionHandler) target).getStatusMessage();
				}
				// This cast throws ClassCastException when target is non-null but not an
				// X3SessionHandler.
				connectionFailed((IProject) source, (X3SessionHandler) (target),statusMessage);
			}
			break;
		case IX3SessionChangeEvent.POST_CONNECTED:
			if (source instanceof IProject && target instanceof X3SessionHandler) {
				final X3SessionHandler x3SessionHandler = (X3SessionHandler) target;
				// Both source and target are checked above, but getX3Session must return non-null
				// or this throws.
				XdtResourceHelper.setFullEngineVersion((IProject) source, x3SessionHandler.getX3Session()
						.getEngineVersion());
				// Runs on every type 2 event; ensureStart is expected to do nothing if the job is
				// already running.
				X3LockedFileJob.ensureStart();
			}
			break;
		case IX3SessionChangeEvent.CONNECTION_LOST:
			StatusDecorator.refresh();
			break;
		default:
			break;
		}
	}

	/**
	 * Simple accessor method to retrieve an image descriptor for the given path.<br>
	 * Useful to create a new image.
	 * 
	 * @param path
	 *            path to the image to load
	 * @return image descriptor for the given path
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	/**
	 * Search the entry among all the jar files of the plugin and return the
	 * absolute path of the entry.
	 * 
	 * @param entry the entry to look for
	 * @return the absolute path of the entry, or an empty string if not found
	 */
	public static String getFilePathFromPlugin(String entry) {
		Enumeration<?> enu;
		URL url = null;
		IPath path = null;
		String result = "";

		// Find the entry in all the jar files
		enu = CommonUIPlugin.getDefault().getBundle()
				.findEntries("/", entry, true);
		// findEntries returns null when nothing matches; only the first match is used when there
		// are several.
		if (enu != null)
			if (enu.hasMoreElements())
				url = ((URL) enu.nextElement());

		if (url == null) {
			logWarning("No entry found for '" + entry + "'");
			return "";
		}

		try {
			// toFileURL may extract the entry from the jar to a local file so that a file system
			// path exists.
			path = new Path(FileLocator.toFileURL(url).getPath());
			result = (path.makeAbsolute()).toOSString();
		} catch (Exception e) {
			logException("Could not create path from URL '" + url + "'", e);
			// An empty string means both "not found" and "could not resolve"; callers cannot tell
			// them apart.
			result = "";
		}
		return result;
	}
}
