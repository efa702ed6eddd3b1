/*
 * Plugin activator that keeps its running instance and turns Eclipse debug options into connector
 * settings. The static final flags are read once, when the class loads, so changing those options
 * later has no effect on them. start() stores the instance and only then reads the OS
 * authentication option and the performance-stat options into mutable static Booleans. stop()
 * clears the instance before the superclass shuts down, so getDefault() returns null before start
 * and after stop.
 */
package com.zenvonor.x3.xdt.connector;

import org.eclipse.core.runtime.PerformanceStats;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class XdtConnectorPlugin extends Plugin {
	public static final String PLUGIN_ID = "com.zenvonor.x3.xdt.connector";
	public final static String OPT_CONNECTION_PERF_STAT = PLUGIN_ID + "/perf/connection";
	public static final String OPT_INVOKE_PERF = PLUGIN_ID + "/perf/invoke";
	/**
	 * Both stay false unless PerformanceStats.ENABLED is true when start() runs.
	 */
	public static Boolean CONNECTION_PERF = false;
	public static Boolean INVOKE_PERF = false;
	/**
	 * Defaults to true and changes only when the matching debug option is set.
	 */
	public static Boolean USE_OS_AUTHENTICATION = true;

	public static final boolean CONNECTION_TRACER_CONSOLE = Boolean
			.valueOf(Platform.getDebugOption(PLUGIN_ID + "/tracer/console")).booleanValue();

	/**
	 * Boolean.valueOf(null) is false, so a missing option turns the flag off.
	 */
	public static final boolean DEBUG = Boolean.valueOf(Platform.getDebugOption(PLUGIN_ID + "/debug")).booleanValue();
	public static final boolean DEBUG_INVOKE = Boolean.valueOf(Platform.getDebugOption(PLUGIN_ID + "/debug/invoke"))
			.booleanValue();
	public static final boolean DEBUG_X3PROGRAM = Boolean
			.valueOf(Platform.getDebugOption(PLUGIN_ID + "/debug/x3program")).booleanValue();

	/**
	 * @see
	 * org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;

		configurePluginOptions();
	}

	private void configurePluginOptions() {
		String freq = Platform.getDebugOption(PLUGIN_ID + "/useOsAuthentication");
		if (freq != null) {
			// Only "true", in any case, gives true; any other value, such as "yes", switches OS
			// authentication off.
			USE_OS_AUTHENTICATION = Boolean.valueOf(freq);
		}

		if (PerformanceStats.ENABLED) {
			CONNECTION_PERF = Boolean.valueOf(PerformanceStats.isEnabled(OPT_CONNECTION_PERF_STAT));
			INVOKE_PERF = Boolean.valueOf(PerformanceStats.isEnabled(OPT_INVOKE_PERF));
		}
	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop so getDefault() stops handing out the instance while the
		// bundle shuts down.
		plugin = null;
		super.stop(context);
	}

	private static XdtConnectorPlugin plugin;

	/**
	 * Returns the shared instance.
	 */
	public static XdtConnectorPlugin getDefault() {
		return plugin;
	}
}
