package com.zenvonor.x3.shared.bundles.pool;

/**
 * Publication server, reached through a gateway alias in addition to its print server addresses.
 */
public interface IServerX3Pub extends IServerPrint{

	/**
	 * Get gateway access alias
	 * 
	 * @return the gateway access alias
	 */
	public String getPX3PubAlias();

	/**
	 * Get the public server name
	 * 
	 * @return the public server name
	 * @uml.property name="publicName"
	 */
	@Override
	public String getPublicName();

	/**
	 * Get the public port
	 * 
	 * @return the public port
	 * @uml.property name="publicPort"
	 */
	@Override
	public int getPublicPort();

	/**
	 * Get the server address
	 * 
	 * @return the serverAddr
	 * @uml.property name="serverAddr"
	 */
	@Override
	String getServerAddr();

}
