package com.zenvonor.x3.xdt.common.core.connector;

/**
 * A unit of work executed around a remote call.
 *
 * @param <T1>
 *            type of result
 */
public abstract class X3InvokeWork<T1> {

	/**
	 * A proceed call.
	 * @param pResult the command result.
	 * @return the command result object.
	 */
	public abstract T1 proceed(XdtRemoteCallResult pResult);

	/**
	 * Failed command result.
	 * Override it if you want to process some errors somehow.
	 * @param pResult command result.
	 * @return operation result.
	 */
	public T1 failedResult(XdtRemoteCallResult pResult) {
		// Returns null unless overridden, so a failed call yields null to the caller.
		return null;
	}

	/**
	 * Called before a remote call is made. Default implementation makes nothing.
	 */
	public void beforeCall() {
		// default implementation, nothing.
	}

	/**
	 * Called when Exception is received. Default implementation rethrows it,
	 * wrapped into a RuntimeException if it is a checked exception.
	 *
	 * @param e
	 *            the raised exception
	 */

	public void onException(final Exception e) {
		if (e instanceof RuntimeException) {
			// RuntimeExceptions pass through unchanged so their type is kept; checked exceptions
			// are wrapped so callers need no throws clause.
			throw (RuntimeException) e;
		}
		throw new RuntimeException(e);
	}
}
