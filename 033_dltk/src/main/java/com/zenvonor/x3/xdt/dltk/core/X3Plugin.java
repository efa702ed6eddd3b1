/*
 * Activator that keeps the running instance in a static field and logs status objects for the
 * plug-in. The field is set by the constructor and again at start, and cleared at stop after
 * preferences are saved; the logging helpers all go through one method that writes to the plug-in
 * log when an instance with a bundle is present, and to standard error otherwise.
 */
package com.zenvonor.x3.xdt.dltk.core;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * Activator of the X3 language core plug-in (com.zenvonor.x3.xdt.dltk.core) and its log.
 */
public class X3Plugin extends Plugin {
	public static final String PLUGIN_ID = "com.zenvonor.x3.xdt.dltk.core";

	private static X3Plugin plugin;

	public X3Plugin() {
		plugin = this;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		savePluginPreferences();
		plugin = null;
		super.stop(context);
	}

	public static X3Plugin getDefault() {
		return plugin;
	}

	public static void logInfo(String message) {
		log(new Status(IStatus.INFO, PLUGIN_ID, message));
	}

	public static void logError(String message) {
		log(new Status(IStatus.ERROR, PLUGIN_ID, message));
	}

	public static void logException(Throwable e) {
		// getMessage may be null; the two-argument form turns that into the text "null" through
		// String.valueOf.
		logException(e.getMessage(), e);
	}

	public static void logException(String message, Throwable e) {
		log(new Status(IStatus.ERROR, PLUGIN_ID, String.valueOf(message), e));
	}

	/** To the plug-in log when it runs, else to the standard error. */
	private static void log(IStatus status) {
		// Read once into a local, so a stop on another thread cannot clear it between the check
		// and the use.
		X3Plugin p = plugin;
		ILog log = p != null && p.getBundle() != null ? p.getLog() : null;
		if (log != null) {
			log.log(status);
		} else {
			System.err.println(status);
		}
	}
}
