package com.ixvodex.x3.comm.util;

import java.util.Properties;

/**
 * Settings of a connection to an X3 engine service: host, port, OS account and time-outs (ms).
 * <ul>
 * <li>timeout.connect: to open the socket (standard 10 s);</li>
 * <li>timeout.reply: to wait for one reply (standard 30 s);</li>
 * <li>timeout.sequence: to wait for the reply of a long request such as a file transfer or a
 * command (standard 60 s).</li>
 * </ul>
 */
public class CCommConfig extends Properties {

	private static final long serialVersionUID = 1L;

	public static final String HOST = "host";
	public static final String OS_PASS = "os.pass";
	public static final String OS_USER = "os.user";
	public static final String PORT = "port";
	public static final String SECURED = "secured";
	public static final String TIMEOUT_CONNECT = "timeout.connect";
	public static final String TIMEOUT_REPLY = "timeout.reply";
	public static final String TIMEOUT_SEQUENCE = "timeout.sequence";

	/**
	 * In ms: 10 s, 30 s and 60 s.
	 */
	public static final int STD_TIMEOUT_CONNECT = 10000;
	public static final int STD_TIMEOUT_REPLY = 30000;
	public static final int STD_TIMEOUT_SEQUENCE = 60000;

	/**
	 * A new config is localhost, secured, with the standard time-outs. An unset port reads as 0;
	 * an unset user and password read as empty.
	 */
	public CCommConfig() {
		super();
		setProperty(HOST, "localhost");
		setProperty(SECURED, "true");
		setStandardTimeOuts();
	}

	protected int getIntParam(String aKey, int aDefault) {
		try {
			// A missing key gives the default, and so does a value that is not an integer, such as
			// "abc" or "". A value of " 5000 " gives 5000.
			return Integer.parseInt(getProperty(aKey, String.valueOf(aDefault)).trim());
		} catch (NumberFormatException e) {
			return aDefault;
		}
	}

	public String getHost() {
		return getProperty(HOST);
	}

	public String getOsPass() {
		return getProperty(OS_PASS, "");
	}

	public String getOsUser() {
		return getProperty(OS_USER, "");
	}

	public int getPort() {
		return getIntParam(PORT, 0);
	}

	public int getTimeOutConnect() {
		return getIntParam(TIMEOUT_CONNECT, STD_TIMEOUT_CONNECT);
	}

	public int getTimeOutReply() {
		return getIntParam(TIMEOUT_REPLY, STD_TIMEOUT_REPLY);
	}

	public int getTimeOutSequence() {
		return getIntParam(TIMEOUT_SEQUENCE, STD_TIMEOUT_SEQUENCE);
	}

	public boolean isSecured() {
		// A missing key reads as true; any value other than "true" (case ignored) reads as false.
		return Boolean.parseBoolean(getProperty(SECURED, "true"));
	}

	public void setEmptyOsPass() {
		setProperty(OS_PASS, "");
	}

	public void setHost(String aHost) {
		setProperty(HOST, aHost);
	}

	public void setOsPass(String aPass) {
		// Null is stored as empty because Properties refuses null values.
		setProperty(OS_PASS, aPass == null ? "" : aPass);
	}

	public void setOsUser(String aUser) {
		// Null is stored as empty because Properties refuses null values.
		setProperty(OS_USER, aUser == null ? "" : aUser);
	}

	public void setParam(String aKey, int aValue) {
		setProperty(aKey, String.valueOf(aValue));
	}

	public void setParam(String aKey, String aValue) {
		setProperty(aKey, aValue);
	}

	public void setPort(int aPort) {
		setParam(PORT, aPort);
	}

	public void setStandardTimeOuts() {
		// Overwrites any time-out set before.
		setParam(TIMEOUT_CONNECT, STD_TIMEOUT_CONNECT);
		setParam(TIMEOUT_REPLY, STD_TIMEOUT_REPLY);
		setParam(TIMEOUT_SEQUENCE, STD_TIMEOUT_SEQUENCE);
	}

	public void setTimeOutReply(int aTimeOut) {
		setParam(TIMEOUT_REPLY, aTimeOut);
	}

	public void setTimeOutSequence(int aTimeOut) {
		setParam(TIMEOUT_SEQUENCE, aTimeOut);
	}

	/** The connection opens without an OS account check. */
	public void setUnSecureConnexion() {
		setProperty(SECURED, "false");
	}
}
