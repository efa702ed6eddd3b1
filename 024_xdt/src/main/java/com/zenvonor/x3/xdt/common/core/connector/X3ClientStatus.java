package com.zenvonor.x3.xdt.common.core.connector;

import org.eclipse.core.runtime.Status;

/** Custom status for x3 client*/
public class X3ClientStatus extends Status {

	/**
	 * Construct a status object with no child statuses.
	 *
	 * @param severity
	 *            the severity; one of <code>OK</code>, <code>ERROR</code>, <code>INFO</code>, <code>WARNING</code>, or <code>CANCEL</code>
	 * @param message
	 *            a human-readable message, localized to the current locale
	 * @see #getSeverity()
	 * @see #OK
	 * @see #ERROR
	 * @see #INFO
	 * @see #WARNING
	 * @see #CANCEL
	 */
	public X3ClientStatus(int severity, String message) {
		// Every status is tagged with the same plug-in id, so callers can filter statuses by it.
		super(severity, "com.zenvonor.x3.xdt.common.core", message); //$NON-NLS-1$
	}

	/**
	 * Construct a status object with no child statuses.
	 *
	 * @param severity
	 *            the severity; one of <code>OK</code>, <code>ERROR</code>, <code>INFO</code>, <code>WARNING</code>, or <code>CANCEL</code>
	 * @param message
	 *            a human-readable message, localized to the current locale
	 * @param exception
	 *            an exception (or <code>null</code> if none)
	 * @see #getSeverity()
	 * @see #OK
	 * @see #ERROR
	 * @see #INFO
	 * @see #WARNING
	 * @see #CANCEL
	 */
	public X3ClientStatus(int severity, String message, Throwable exception) {
		// Like the two-argument form, but carries the exception that caused the status.
		super(severity, "com.zenvonor.x3.xdt.common.core", message, exception); //$NON-NLS-1$
	}

	/**
	 * Construct a status object with no child statuses.
	 *
	 * @param severity
	 *            the severity; one of <code>OK</code>, <code>ERROR</code>, <code>INFO</code>, <code>WARNING</code>, or <code>CANCEL</code>
	 * @param code
	 *            the plug-in-specific status code, or <code>OK</code>
	 * @param message
	 *            a human-readable message, localized to the current locale
	 * @param exception
	 *            a low-level exception, or <code>null</code> if not applicable
	 * @see #getSeverity()
	 * @see #OK
	 * @see #ERROR
	 * @see #INFO
	 * @see #WARNING
	 * @see #CANCEL
	 */
	public X3ClientStatus(int severity, int code, String message, Throwable exception) {
		// The only constructor that takes a plug-in specific code; the other constructors leave
		// the code to the parent class default.
		super(severity, "com.zenvonor.x3.xdt.common.core", code, message, exception); //$NON-NLS-1$
	}

}
