package com.zenvonor.x3.xdt.common.core.connector;

/**
 * Builds connectors from connection configurations.
 */
public interface IXdtConnectorManager {

	/**
	 * Creates a connector for a given connection description
	 *
	 * @param connectionDescription the description of the connection to be made
	 * @return a connector matching the given connection definition
	 */
	IXdtConnector createConnector(X3ConnectionConfig connectionDescription);

	/**
	 * Returns an invoker that is not tied to a real connection.
	 */
	IX3RemoteCallInvoker getFakeConnector();

	/**
	 * Turns an encoded string back into plain text.
	 */
	String uncrypt(String crypt);

}
