/*
 * Reads Eclipse platform debug options and prints timestamped trace lines to standard output.
 * Tracing for an option such as "plugin/trace" is gated twice: the plugin-level "plugin/debug"
 * option must be set to any value, and the option itself must match the requested value, ignoring
 * case. The plugin-level result is cached per option, so it is looked up once, while the option's
 * own value is read on every call. DebugContext bundles the same check into an object that exists
 * only when tracing is on.
 */
package com.zenvonor.x3.xdt.common.core.diagnostics;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import org.eclipse.core.runtime.PerformanceStats;
import org.eclipse.core.runtime.Platform;

/**
 * This class provides general "debugging" helper methods.
 **/
public class XdtDebug {

	/**
	 * SimpleDateFormat is not thread-safe, so each thread gets its own instance; "kk" prints hours
	 * 1 to 24.
	 */
	private static ThreadLocal<DateFormat> DATE_FORMAT =
		new ThreadLocal<DateFormat>() {
			@Override
			protected DateFormat initialValue() {
				return new SimpleDateFormat("yyyy-MM-dd kk:mm:ss.SSS");
			}
	};
	
	private static final Hashtable<String, Boolean> debuggingRegistry = new Hashtable<String, Boolean>();

	public static String getCurrentDateTimeString() {
		return DATE_FORMAT.get().format(new Date());
	}
        
	public static String getOption(String option) {
		return Platform.getDebugOption(option);
	}

	public static boolean getBooleanOption(String option, boolean defaultValue) {
		String value = Platform.getDebugOption(option);
		if (value == null)
			return defaultValue;
		// Any set value other than "true" in any case gives false, even when defaultValue is true.
		return "true".equalsIgnoreCase(value);
	}

	public static boolean getBooleanOption(String option) {
		return getBooleanOption(option, false);
	}
        
	public static DebugContext getContext(String option) {
		return DebugContext.create(option);
	}

	public static void trace(String option, String value, String line) {
		// return early when tracing is disabled for this option
		boolean debug = isDebugging(option);
		if (!debug || value.equalsIgnoreCase(Platform.getDebugOption(option)) == false)
			return;
		trace(line);
	}

	public static void trace(String option, String line) {
		trace(option, "true", line);
	}
	
	private static boolean isDebugging(String option) {
		// results are cached per option; otherwise derived from the plugin's "<plugin>/debug" option
		Boolean debug = debuggingRegistry.get(option);
		if (debug != null)
			return debug;
		
		// Expects a slash: "com.x/trace" checks "com.x/debug", and an option with no slash makes
		// substring(0, -1) throw.
		int slashPos = option.indexOf('/');
		String debugOption = option.substring(0, slashPos) + "/debug";
		debug = debuggingRegistry.get(debugOption);
		if (debug == null) {
			String debugOptionValue = Platform.getDebugOption(debugOption);
			// Only presence counts here, so "com.x/debug=false" still enables tracing.
			debug = (debugOptionValue == null ? Boolean.FALSE : Boolean.TRUE);
			debuggingRegistry.put(debugOption, debug);
		}
		// cache the result for the full option
		debuggingRegistry.put(option, debug);
		return debug;
	}

	public static void trace(String line) {
		System.out.println(getCurrentDateTimeString() + " : " + line);
	}

	public static void trace(PerformanceStats stats) {
		// The wrapped stream only flushes on close, so System.out stays open.
		PrintWriter writer = new PrintWriter(new FilterOutputStream(System.out) {
			@Override
			public void close() throws IOException {
				flush();
			}
		});
		trace(stats, writer);
		writer.flush();
		writer.close();
	}

	/**
	 * Run count and duration are printed only when positive, e.g. "Event: load, Run count: 3,
	 * Duration (ms): 40".
	 */
	public static void trace(PerformanceStats stats, PrintWriter out) {
		out.print("Event: ");
		out.print(stats.getEvent());
		if (stats.getContext() != null) {
			out.print(", Context: ");
			out.print(stats.getContext());
		}
		int runCount = stats.getRunCount();
		if (runCount > 0) {
			out.print(", Run count: ");
			out.print(Integer.toString(runCount));
		}
		long runTime = stats.getRunningTime();
		if (runTime > 0) {
			out.print(", Duration (ms): ");
			out.print(Long.toString(runTime));
		}
		out.println("");
	}

	public final static class DebugContext {

		private DebugContext() {
		}

		public static DebugContext create(String option) {
			// Returns null unless tracing is on and the option is "true", so callers must
			// null-check before tracing.
			if (isDebugging(option) == false)
				return null;
			String value = Platform.getDebugOption(option);
			if ("true".equalsIgnoreCase(value))
				return new DebugContext();
			return null;
		}

		public void trace(String line) {
			XdtDebug.trace(line);
		}

	}

}
