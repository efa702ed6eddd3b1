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
	 * @param elapsedTime the time the connection took, in ms
	 * @param timeout the timeout the connection started with, in ms
	 * @param suggestedTimeout the timeout suggested for later connections, in ms
	 */
	void connectionTimeout(IX3RemoteCallInvoker connector, long elapsedTime, final int timeout, final int suggestedTimeout);

	/**
	 * Called when a Syracuse alive timeout reached
	 *
	 * @param connector remote call invoker that originally notified the error
	 * @param elapsedTime the time the connection took, in ms
	 * @param initialTimeout the timeout the connection started with, in ms
	 * @param timeoutHint the timeout suggested for later connections, in ms
	 */
	void fsqConnectionTimeout(IX3RemoteCallInvoker connector, long elapsedTime, final int initialTimeout, final int timeoutHint);

}
