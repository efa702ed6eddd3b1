package com.zenvonor.x3.xdt.common.core.connector;

/**
 * Interface to handle connector's events
 */
public interface IXdtConnectorHandler {

	/**
	 * Called when connection is lost, i.e. when unexpected exceptions occur while waiting for a remote response.
	 *
	 * @param connector remote call invoker that originally notified the error
	 * @param exceptionMessage exception message
	 */
	void connectionLost(IX3RemoteCallInvoker connector, String exceptionMessage);

	/**
	 * Called when a socket reading timeout reached
	 *
	 * @param connector remote call invoker that originally notified the error
	 * @param exceptionMessage exception message
	 */
	void callTimeout(IX3RemoteCallInvoker connector, String exceptionMessage);

	/**
	 * Called when an alive/pooling test timeout reached
	 *
	 * @param connector remote call invoker that originally notified the error
	 * @param count the time count since last ping in seconds
	 * @param remaining the time remaining before session announces a lost connection
	 * @param total the common time for session lock
	 */
	void connectionTimeout(IX3RemoteCallInvoker connector, long count, final int remaining, final int total);

	/**
	 * Called when a Syracuse alive timeout reached
	 *
	 * @param connector remote call invoker that originally notified the error
	 * @param count the time count since last ping in seconds
	 * @param remaining the time remaining before session announces a lost connection
	 * @param total the common time for session lock
	 */
	void fsqConnectionTimeout(IX3RemoteCallInvoker connector, long count, final int remaining, final int total);

}
