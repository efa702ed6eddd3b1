package com.zenvonor.x3.xdt.dltk.internal.debug;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * Activator of the X3 debug core plug-in; its preferences hold the debugger settings
 * (X3DebugConstants keys) that the debug UI pages and the launching thread configurator read.
 */
public class X3DebugPlugin extends Plugin {

	public static final String PLUGIN_ID = "com.zenvonor.x3.xdt.dltk.debug";

	private static X3DebugPlugin plugin;

	public X3DebugPlugin() {
		// Set in the constructor as well, so getDefault gives the plug-in before start has run.
		plugin = this;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Preferences are saved before the plug-in is cleared; getDefault returns null after stop.
		savePluginPreferences();
		plugin = null;
		super.stop(context);
	}

	public static X3DebugPlugin getDefault() {
		return plugin;
	}
}
