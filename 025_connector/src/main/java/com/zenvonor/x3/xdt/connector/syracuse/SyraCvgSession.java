/*
 * Session record used as the element type of JsonMapper.getCvgSessions. It holds connection and
 * user fields for a session, but only sid can be read through a getter.
 */
package com.zenvonor.x3.xdt.connector.syracuse;

public class SyraCvgSession extends SyraResource {
	String remoteaddr;
	String syralogin;
	String x3host;
	String x3port;
	String x3solution;
	String x3folder;
	String x3user;
	String x3lang;
	String x3pid;
	String sid;
	String syraid;
	String cid;

	public String getSid() {
		return sid;
	}
}
