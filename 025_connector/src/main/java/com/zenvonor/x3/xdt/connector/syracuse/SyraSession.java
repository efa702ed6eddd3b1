/*
 * Session entry read by JsonMapper.getSessions. Getters expose six of its nine fields; clientId,
 * badge and lastAccess have none.
 */
package com.zenvonor.x3.xdt.connector.syracuse;

public class SyraSession extends SyraResource {
	String sid;
	String clientId;
	String badge;
	String dataset;
	String serverName;
	String lastAccess;
	String userName;
	String peerAddress;
	String lastUrl;

	public String getSid() {
		return sid;
	}

	public String getDataset() {
		return dataset;
	}

	public String getUserName() {
		return userName;
	}

	public String getServerName() {
		return serverName;
	}

	public String getPeerAddress() {
		return peerAddress;
	}

	public String getLastUrl() {
		return lastUrl;
	}
}
