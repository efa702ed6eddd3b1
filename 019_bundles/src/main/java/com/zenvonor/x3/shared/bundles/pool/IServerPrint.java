package com.zenvonor.x3.shared.bundles.pool;

/**
 * Print server with separate public and internal name and port.
 */
public interface IServerPrint {
	
	/**
	 * Get the public server name
	 * @return the public server name
	 * @uml.property  name="publicName"
	 */
	public String getPublicName();
	
	/**
	 * Get the public port
	 * @return the public port
	 * @uml.property  name="publicPort"
	 */
	public int getPublicPort();
	
	/**
	 * Get the server address
	 * @return the serverAddr
	 * @uml.property  name="serverAddr"
	 */
	String getServerAddr();

	
	/**
	 * Get the port
	 * @return the port
	 * @uml.property  name="port"
	 */
	int getPort();

	
}
