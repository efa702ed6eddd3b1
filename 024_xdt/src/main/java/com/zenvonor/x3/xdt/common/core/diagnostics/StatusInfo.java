package com.zenvonor.x3.xdt.common.core.diagnostics;

import com.zenvonor.x3.xdt.internal.common.core.X3CommonCore;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Status of the common core plug-in: a severity and a message, with an optional cause.
 */
public class StatusInfo extends Status {

	/** The shared OK status of the plug-in */
	public static final IStatus OK_STATUS = new StatusInfo(IStatus.OK, "OK"); //$NON-NLS-1$

	public StatusInfo(int severity, String message) {
		// The plug-in id is the status source, so log entries are attributed to the common core.
		super(severity, X3CommonCore.PLUGIN_ID, message);
	}

	public StatusInfo(int severity, String message, Throwable exception) {
		super(severity, X3CommonCore.PLUGIN_ID, message, exception);
	}
}
