package com.zenvonor.x3.xdt.common.core.diagnostics;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

/**
 * Wrapper for Eclipse logging API. The advantage of this class over {@link ILog} 
 * is that it ways pre-initialized wit the plugin ID. It is also has different 
 * variations of the log method (for info, warning, error, etc) including the ability 
 * to log an exceptions stack trace.<br>
 * <br>
 * Use this class if you prefer direct methods to log events instead of plugin.getLog().log()
 * and new Status()..<br>
 **/
public class XdtLog {

	private ILog _log;
	private String _pluginId;

	public XdtLog(Plugin plugin) {
		this(plugin.getLog());
	}
	
	/**
	 * Fails through Assert if the log has no bundle, since the plugin id is taken from its
	 * symbolic name.
	 */
	public XdtLog(ILog log) {
		_log = log;
		Assert.isNotNull(log.getBundle(), "Bundle must be initialized");
		_pluginId = log.getBundle().getSymbolicName();
	}

	public void log(IStatus status) {
		_log.log(status);
	}

	public void logInfo(String msg) {
		// Info entries carry code OK while warnings and errors reuse their severity as the code.
		_log.log(new Status(IStatus.INFO, _pluginId, IStatus.OK, msg, null));
	}

	public void logWarning(String msg) {
		_log.log(new Status(IStatus.WARNING, _pluginId, IStatus.WARNING, msg, null));
	}

	public void logError(String msg) {
		_log.log(new Status(IStatus.ERROR, _pluginId, IStatus.ERROR, msg, null));
	}

	public void logException(String msg, Throwable e) {
		_log.log(new Status(IStatus.ERROR, _pluginId, IStatus.ERROR, msg, e));
	}

	/**
	 * Static variants resolve the log and plugin id on every call instead of caching them.
	 */
	public static void log(Plugin plugin, IStatus status) {
		plugin.getLog().log(status);
	}

	public static void logInfo(Plugin plugin, String msg) {
		plugin.getLog().log(new Status(IStatus.INFO, plugin.getBundle().getSymbolicName(), IStatus.OK, msg, null));
	}

	public static void logWarning(Plugin plugin, String msg) {
		plugin.getLog().log(new Status(IStatus.WARNING, plugin.getBundle().getSymbolicName(), IStatus.WARNING, msg, null));
	}

	public static void logError(Plugin plugin, String msg) {
		plugin.getLog().log(new Status(IStatus.ERROR, plugin.getBundle().getSymbolicName(), IStatus.ERROR, msg, null));
	}

	public static void logException(Plugin plugin, String msg, Throwable e) {
		plugin.getLog().log(new Status(IStatus.ERROR, plugin.getBundle().getSymbolicName(), IStatus.ERROR, msg, e));
	}

}
