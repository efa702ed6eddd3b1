package org.eclipse.dltk.debug.core;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.dltk.internal.debug.core.model.DbgpService;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class DLTKDebugPlugin extends org.eclipse.core.runtime.Plugin {
	public static final String PLUGIN_ID = "org.eclipse.dltk.debug";
	/** The port the DBGP service listens on by default. */
	public static final int DEFAULT_DBGP_PORT = 10000;

	private static DLTKDebugPlugin plugin;
	private DbgpService dbgpService;

	public DLTKDebugPlugin() {
		plugin = this;
	}

	/** The plug-in; made on first use when no bundle started it. */
	public static synchronized DLTKDebugPlugin getDefault() {
		if (plugin == null) {
			plugin = new DLTKDebugPlugin();
		}
		return plugin;
	}

	/** The DBGP service, started on the first free port from the default one. */
	public synchronized IDbgpService getDbgpService() {
		if (dbgpService == null) {
			dbgpService = new DbgpService(org.eclipse.dltk.dbgp.DbgpServer.findAvailablePort(DEFAULT_DBGP_PORT, DEFAULT_DBGP_PORT + 1000));
		}
		return dbgpService;
	}

	public static void log(Throwable e) {
		log(new Status(IStatus.ERROR, PLUGIN_ID, String.valueOf(e.getMessage()), e));
	}

	public static void logWarning(String message, Throwable e) {
		log(new Status(IStatus.WARNING, PLUGIN_ID, message, e));
	}

	public static void log(IStatus status) {
		ILog log = Platform.isRunning() ? Platform.getLog(DLTKDebugPlugin.class) : null;
		if (log != null) {
			log.log(status);
		} else {
			System.err.println(status);
		}
	}
}
