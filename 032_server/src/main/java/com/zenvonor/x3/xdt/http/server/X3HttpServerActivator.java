package com.zenvonor.x3.xdt.http.server;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IEclipsePreferences.INodeChangeListener;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.service.http.HttpService;
import org.osgi.service.prefs.Preferences;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Plug-in activator: holds the shared instance and the preference lookup, and starts the HTTP
 * server and its service tracker.
 */
public class X3HttpServerActivator extends Plugin {

	public static final String PLUGIN_ID = "com.zenvonor.x3.xdt.http.server"; //$NON-NLS-1$

	// Tracing option
	public static final boolean DEBUG = Boolean.valueOf(Platform.getDebugOption(PLUGIN_ID + "/debug")).booleanValue(); //$NON-NLS-1$

	/**
	 * Set in start and cleared only once the asynchronous server stop has run, so the static log
	 * methods keep working during shutdown.
	 */
	private static X3HttpServerActivator plugin = null;

	private ServiceTracker httpServiceTracker;
	private X3HttpServer httpServer;

	public static X3HttpServerActivator getDefault() {

		return plugin;
	}

	// preference nodes in lookup order
	public final IEclipsePreferences[] preferencesLookup = new IEclipsePreferences[2];

	// order in preference lookup array
	static final int PREF_INSTANCE = 0;

	// lowest precedence
	static final int PREF_DEFAULT = 1;

	@Override
	public void start(BundleContext context) throws Exception {

		super.start(context);

		// Must be set before the server starts, because X3HttpServer reads its port preferences
		// and logs through getDefault().
		plugin = this;

		// Preferences must be ready first: the preferred port is read from preferencesLookup,
		// whose entries stay null until here.
		initializePreferences();
		startHttpServer(context);
	}

	private void startHttpServer(BundleContext context) {

		// The tracker is opened before Jetty starts so it sees the HttpService registration and
		// can register the servlets and save the port.
		httpServiceTracker = new X3HttpServiceTracker(context);
		httpServiceTracker.open();

		// start the Jetty web server
		httpServer = new X3HttpServer();

		// Starting on a separate thread keeps bundle activation from waiting on Jetty; start
		// failures are only printed.
		new Thread() {

			@Override
			public void run() {

				try {
					httpServer.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void stopHttpServer() {

		// Closing the tracker calls removedService for tracked services, which unregisters the
		// resources and deletes the port file.
		httpServiceTracker.close();

		httpServiceTracker = null;
		// The server stops asynchronously, and plugin is cleared only after stop() returns, so
		// stop-time logging still finds the instance.
		final Thread t = new Thread() {

			@Override
			public void run() {

				httpServer.stop();
				plugin = null;
			}
		};

		try {
			t.start();
		} catch (Exception e) {
			logException("Failed to stop Safe X3 Studio HTTP server", e);
		}
	}

	public int getHttpPort() {

		// read the port actually assigned to the running http service
		final Bundle bundle = Platform.getBundle("org.eclipse.equinox.http.registry"); //$NON-NLS-1$
		// Returns 0 unless the registry bundle is active. PLUGIN_ID equals the server name stored
		// under other.info, so the filter selects only this plug-in's server.
		if (bundle.getState() == Bundle.ACTIVE) {
			try {
				final ServiceReference[] reference = bundle.getBundleContext().getServiceReferences(HttpService.class.getName(), "(other.info=" //$NON-NLS-1$
						+ PLUGIN_ID + ")"); //$NON-NLS-1$
				if (reference == null || reference.length == 0) {
					return 0;
				}
				final Object assignedPort = reference[0].getProperty("http.port"); //$NON-NLS-1$
				return Integer.parseInt((String) assignedPort);
			} catch (InvalidSyntaxException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	@Override
	public void stop(BundleContext context) throws Exception {

		stopHttpServer();

		super.stop(context);
	}

	public static void logInfo(final String msg) {

		try {
			// Before start or after stop, plugin is null; the resulting exception is caught and
			// printed, never thrown to the caller.
			plugin.getLog().log(new Status(IStatus.INFO, PLUGIN_ID, msg));
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}

	public static void logError(String msg) {

		try {
			plugin.getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, msg));
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}

	public static void logException(final String msg, final Exception e) {

		try {
			plugin.getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, msg, e));
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}

	/*
	 * Listener attached to the instance preferences node. Changes are not applied while the server is running.
	 */
	public static class EclipsePreferencesListener implements org.eclipse.core.runtime.preferences.IEclipsePreferences.IPreferenceChangeListener {

		@Override
		public void preferenceChange(org.eclipse.core.runtime.preferences.IEclipsePreferences.PreferenceChangeEvent event) {

			// Dynamic refresh of the preferences is not supported by Jetty.
		}
	}

	/**
	 * Replaced by a new instance when the listener is attached in initializePreferences.
	 */
	private EclipsePreferencesListener instancePreferencesListener = new EclipsePreferencesListener();
	private INodeChangeListener instanceNodeListener;
	private INodeChangeListener defaultNodeListener;

	public void initializePreferences() {

		// initialize non-default preference scopes (instance scope persisted on
		// disk, defaults scope is static)
		preferencesLookup[PREF_INSTANCE] = new InstanceScope().getNode(PLUGIN_ID);
		// Lookup order is instance first, then default, so a user value always overrides the
		// default.
		preferencesLookup[PREF_DEFAULT] = new DefaultScope().getNode(PLUGIN_ID);

		// listen for new preference scope creations or other changes
		instanceNodeListener = new INodeChangeListener() {

			/*
			 * @see IEclipsePreferences.INodeChangeListener#added(IEclipsePreferences.NodeChangeEvent)
			 */
			@Override
			public void added(org.eclipse.core.runtime.preferences.IEclipsePreferences.NodeChangeEvent event) {

			}

			/*
			 * @see IEclipsePreferences.INodeChangeListener#removed(IEclipsePreferences.NodeChangeEvent)
			 */
			@Override
			public void removed(org.eclipse.core.runtime.preferences.IEclipsePreferences.NodeChangeEvent event) {

				// re-create the instance node and listen to it again when it is removed
				if (event.getChild() == preferencesLookup[PREF_INSTANCE]) {
					preferencesLookup[PREF_INSTANCE] = new InstanceScope().getNode(PLUGIN_ID);
					// Listeners on the removed node are gone, so the re-created node needs a new
					// one.
					preferencesLookup[PREF_INSTANCE].addPreferenceChangeListener(new EclipsePreferencesListener());
				}
			}
		};

		// there is a listener on the 'instance' node for generating change events of
		// its own
		((IEclipsePreferences) preferencesLookup[PREF_INSTANCE].parent()).addNodeChangeListener(instanceNodeListener);
		preferencesLookup[PREF_INSTANCE].addPreferenceChangeListener(instancePreferencesListener = new EclipsePreferencesListener());

		defaultNodeListener = new INodeChangeListener() {

			/*
			 * @see IEclipsePreferences.INodeChangeListener#added(IEclipsePreferences.NodeChangeEvent)
			 */
			@Override
			public void added(org.eclipse.core.runtime.preferences.IEclipsePreferences.NodeChangeEvent event) {

			}

			/*
			 * @see IEclipsePreferences.INodeChangeListener#removed(IEclipsePreferences.NodeChangeEvent)
			 */
			@Override
			public void removed(org.eclipse.core.runtime.preferences.IEclipsePreferences.NodeChangeEvent event) {

				// re-create the default node when it is removed
				if (event.getChild() == preferencesLookup[PREF_DEFAULT]) {
					// The re-created default node gets no preference listener, unlike the instance
					// node.
					preferencesLookup[PREF_DEFAULT] = new DefaultScope().getNode(PLUGIN_ID);
				}
			}
		};

		// there is a listener on the 'default' node for generating change events of
		// its own
		((IEclipsePreferences) preferencesLookup[PREF_DEFAULT].parent()).addNodeChangeListener(defaultNodeListener);

	}

	/**
	 * Returns 0 when the option is missing (parseInt(null) throws) or not a number.
	 */
	public int getIntegerOption(String optionName) {

		try {
			return Integer.parseInt(getOption(optionName));
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Boolean.valueOf(null) is false, so a missing option reads as false, as does any text but
	 * "true" in any case.
	 */
	public boolean getBooleanOption(String optionName) {

		try {
			return Boolean.valueOf(getOption(optionName));
		} catch (Exception e) {
			return false;
		}
	}

	public String getOption(String optionName) {

		// look up the option in the instance and default preferences
		final IPreferencesService service = Platform.getPreferencesService();
		// With a null default, the first node in lookup order holding the key wins; the value is
		// trimmed so " 5493 " still parses.
		final String value = service.get(optionName, null, (Preferences[]) preferencesLookup);
		return (value == null) ? null : value.trim();
	}
}
