/*
 * Supplies a credentials context for remote system access; the constructor hands the endpoint, the
 * credentials and the failure to the base class, and the host and secure node path are both read
 * from that endpoint.
 */
package com.zenvonor.x3.xdt.common.core.connector;

/**
 * Credentials context abstraction for remote system accesses
 */
public class OsCredentialsContext extends AbstractCredentialsContext {
	/**
	 * @see AbstractCredentialsContext#AbstractCredentialsContext(Endpoint,
	 *      Credentials, Object)
	 */
	public OsCredentialsContext(Endpoint endpoint, Credentials invalidProfileCredentials, Object failure) {
		super(endpoint, invalidProfileCredentials, failure);
	}

	@Override
	public String getHost() {
		return endpoint.getHostname();
	}

	@Override
	public String getSecureNodePath() {
		// Always asks the endpoint for its path with the flag set to true.
		return endpoint.getSecureNodePath(true);
	}

}
