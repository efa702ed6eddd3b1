package com.zenvonor.x3.shared.bundles.pool;

/**
 * Host connection details plus the solution the host belongs to.
 */
public interface IServerHost {
	
	/**
	 * Get the server Address
	 * @return the serverAddr
	 * @uml.property  name="serverAddr"
	 */
	String getServerAddr();

	/**
	 * Get the server port
	 * @return the port
	 * @uml.property  name="port"
	 */
	int getPort();
	
	/**
	 * @uml.property  name="user"
	 */
	String getUser();
	
	/**
	 * @uml.property  name="pass"
	 */
	String getPass();
	
	/**
	 * The solution this host is part of.
	 */
	IX3Solution getSolution();
	
	/**
	 * True when this host serves as the application server.
	 */
	boolean isSrvApplication();
	
}
