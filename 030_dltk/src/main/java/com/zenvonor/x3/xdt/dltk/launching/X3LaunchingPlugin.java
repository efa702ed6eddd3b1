package com.zenvonor.x3.xdt.dltk.launching;

import com.zenvonor.x3.xdt.dltk.internal.dbgp.DbgpProxyManager;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.dltk.dbgp.DbgpServer;
import org.eclipse.dltk.debug.core.DLTKDebugPlugin;
import org.eclipse.dltk.debug.core.IDbgpService;
import org.eclipse.dltk.internal.debug.core.model.DbgpService;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class X3LaunchingPlugin extends Plugin {
	// The shared instance.
	private static X3LaunchingPlugin plugin;
	public static final String PLUGIN_ID = "com.zenvonor.x3.xdt.dltk.launching";
	/**
	 * Default DBGP port; it is also the first port tried when searching for a free one.
	 */
	private static final int DBGP_PORT = 10000;
	/**
	 * Set once the listener has been registered, so a later healthy check does not add a second
	 * one.
	 */
	private boolean dbgpStarted;

	public X3LaunchingPlugin() {
		super();
		// The shared instance is the most recently built plugin and is cleared again in stop.
		plugin = this;
	}

	/**
	 * This method is called upon plug-in activation
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(BundleContext context) throws Exception {
		// Stops the proxy manager before the plugin itself shuts down, while the plugin can still
		// log.
		DbgpProxyManager.getDefault().stop();
		super.stop(context);
		plugin = null;
	}

	/**
	 * Returns the shared instance.
	 */
	public static X3LaunchingPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the plugins id.
	 */
	public static String getUniqueIdentifier() {
		return PLUGIN_ID;
	}

	/**
	 * Logs status, safe to call even when plugin is inactive.
	 */
	static public void log(IStatus status) {
		try {
			// Does nothing once stop has cleared the instance; a failure to log falls back to
			// standard output.
			if (plugin != null)
				plugin.getLog().log(status);
		} catch (Exception e) {
			System.out.println("Failed to log");
		}
	}

	/**
	 * Logs message, safe to call even when plugin is inactive.
	 */
	static public void log(String message) {
		log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, message, null));
	}

	/**
	 * Logs exception, safe to call even when plugin is inactive.
	 */
	static public void log(Throwable e) {
		log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, e.getMessage(),
				e));
	}

	static public void logInfo(String message) {
		log(new Status(IStatus.INFO, PLUGIN_ID, IStatus.INFO, message, null));
	}

	/**
	 * Returns the console proxy; currently always empty.
	 */
	public String getConsoleProxy() {
		return "";
	}

	/**
	 * Returns a live DBGP service. The DPGP service will be started if not
	 * started before.
	 * 
	 * @see org.eclipse.dltk.debug.core.DLTKDebugPlugin#getDbgpService()
	 */
	public synchronized IDbgpService getDbgpService() {
		// Each call may restart the shared DLTK service on the preferred port; synchronized so two
		// callers cannot restart it at once.
		return resetDbgpService(getPreferencePort());
	}

	private IDbgpService resetDbgpService(int port) {
		final IDbgpService dbgpService = DLTKDebugPlugin.getDefault()
				.getDbgpService();
		// Restarts when there is no service, it is unavailable, or a fixed port (not -1) differs
		// from the current one. With the default 10000 and the service on 10001, it restarts on
		// 10000.
		if (dbgpService == null || !dbgpService.available()
				|| (port != -1 && port != dbgpService.getPort())) {
			int realPort = port;
			// A port of -1 means any port: the first free one from 10000, capped by 50000.
			if (realPort == -1)
				realPort = DbgpServer.findAvailablePort(DBGP_PORT, 50000);
			((DbgpService) dbgpService).restart(realPort);
			if (dbgpService.available()) {
				logInfo("Dbgp service restarted at port "
						+ dbgpService.getPort());
			}
		} else if (!dbgpStarted) {
			dbgpStarted = true;
			final IEclipsePreferences node = InstanceScope.INSTANCE
					.getNode("org.eclipse.dltk.debug");
			node.addPreferenceChangeListener(new DbgpServicePreferenceUpdater());
			logInfo("Dbgp service running at port " + dbgpService.getPort());
		}
		return dbgpService;
	}

	private class DbgpServicePreferenceUpdater implements
			IEclipsePreferences.IPreferenceChangeListener {
		public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {
			final String property = event.getKey();
			if ("dbgp_port".equals(property)) {
				final Object value = event.getNewValue();
				// Only logs the new port and does not restart the service; the next getDbgpService
				// call applies it. A removed value logs as -1, and a non-numeric string throws
				// NumberFormatException.
				logInfo("Dbgp service port changed to "
						+ (value instanceof String ? Integer
								.parseInt((String) value) : -1));
			}

		}
	}

	private int getPreferencePort() {
		// Falls back to 10000 when dbgp_port is not set in any scope.
		return Platform.getPreferencesService().getInt("org.eclipse.dltk.debug",
				"dbgp_port", DBGP_PORT, null);
	}
}
