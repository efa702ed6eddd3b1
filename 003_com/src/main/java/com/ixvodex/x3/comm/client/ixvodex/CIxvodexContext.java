/*
 * Holds the values that identify one sub-program session, as plain getters and setters with
 * non-null defaults. CIxvodexClient.connect copies the hostname and port into its config and sends
 * the folder, user, password, language, date, weight and trace options in the open request.
 */
package com.ixvodex.x3.comm.client.ixvodex;

/**
 * What identifies a sub-program session: the server, the OS account, the X3 folder, user,
 * password and language, the session date and weight (licence units the session takes).
 */
public class CIxvodexContext {

	/**
	 * Each text field starts as an empty string, so it stays non-null in the open request unless a
	 * setter stores null.
	 */
	private String pOSPassword = "";
	private String pOSUserId = "";
	private String pX3Date = "";
	private String pX3Folder = "";
	/**
	 * CIxvodexClient.connect compares the engine's language with this one, ignoring case: asked
	 * "eng" and answered "ENG" is not a change, while answered "FRA" is recorded as the changed
	 * language.
	 */
	private String pX3Language = "";
	private String pX3Password = "";
	private String pX3RuntimeTraceOptions = "";
	private String pX3ServerHostname = "localhost";
	/**
	 * Copied unchanged into the config by connect, so a session opened without setting it uses
	 * port 0.
	 */
	private int pX3ServerPort = 0;
	private int pX3SessionWeight = 0;
	private String pX3UserId = "";

	/** @return the X3 language of the session */
	public String getLanguage() {
		return pX3Language;
	}

	public String getOSPassword() {
		return pOSPassword;
	}

	public String getOSUserId() {
		return pOSUserId;
	}

	public String getX3Date() {
		return pX3Date;
	}

	public String getX3Folder() {
		return pX3Folder;
	}

	public String getX3Password() {
		return pX3Password;
	}

	public String getX3RuntimeTraceOptions() {
		return pX3RuntimeTraceOptions;
	}

	public String getX3ServerHostname() {
		return pX3ServerHostname;
	}

	public int getX3ServerPort() {
		return pX3ServerPort;
	}

	public int getX3SessionWeight() {
		return pX3SessionWeight;
	}

	public String getX3UserId() {
		return pX3UserId;
	}

	public void setOSPassword(String aPassword) {
		pOSPassword = aPassword;
	}

	public void setOSUserId(String aUserId) {
		pOSUserId = aUserId;
	}

	public void setX3Date(String aDate) {
		pX3Date = aDate;
	}

	public void setX3Folder(String aFolder) {
		pX3Folder = aFolder;
	}

	public void setX3Language(String aLanguage) {
		pX3Language = aLanguage;
	}

	public void setX3Password(String aPassword) {
		pX3Password = aPassword;
	}

	public void setX3RuntimeTraceOptions(String aOptions) {
		pX3RuntimeTraceOptions = aOptions;
	}

	public void setX3ServerHostname(String aHostname) {
		pX3ServerHostname = aHostname;
	}

	public void setX3ServerPort(int aPort) {
		pX3ServerPort = aPort;
	}

	public void setX3SessionWeight(int aWeight) {
		pX3SessionWeight = aWeight;
	}

	public void setX3UserId(String aUserId) {
		pX3UserId = aUserId;
	}
}
