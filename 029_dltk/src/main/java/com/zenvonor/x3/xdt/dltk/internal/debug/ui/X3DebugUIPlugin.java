package com.zenvonor.x3.xdt.dltk.internal.debug.ui;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Activator of the X3 debug UI plug-in; its preference store backs the debug UI language
 * toolkit.
 */
public class X3DebugUIPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.zenvonor.x3.xdt.dltk.debug.ui";

	private static X3DebugUIPlugin plugin;

	public X3DebugUIPlugin() {
		// Set here and in start; cleared in stop, so getDefault is null after stop.
		plugin = this;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static X3DebugUIPlugin getDefault() {
		return plugin;
	}
}
