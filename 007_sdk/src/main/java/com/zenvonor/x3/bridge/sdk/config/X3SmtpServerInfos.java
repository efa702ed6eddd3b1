package com.zenvonor.x3.bridge.sdk.config;

import java.io.Serializable;

/**
 * The SMTP server of the installation, as the SDK remote configuration service hands it to its
 * clients (the password stays crypted).
 */
public class X3SmtpServerInfos implements Serializable {

	/**
	 * Crosses the remote boundary by Java serialization; an incompatible change needs a new
	 * serialVersionUID.
	 */
	private static final long serialVersionUID = 1L;

	private String pSmtpServerHost;
	private String pSmtpServerLogin;
	private String pSmtpServerPassword;
	/**
	 * An int, unlike the proxy port, which is text; it reads 0 when never set.
	 */
	private int pSmtpServerPort;

	public String getSmtpServerHost() { return pSmtpServerHost; }
	public void setSmtpServerHost(String aSmtpServerHost) { pSmtpServerHost = aSmtpServerHost; }
	public String getSmtpServerLogin() { return pSmtpServerLogin; }
	public void setSmtpServerLogin(String aSmtpServerLogin) { pSmtpServerLogin = aSmtpServerLogin; }
	public String getSmtpServerPassword() { return pSmtpServerPassword; }
	public void setSmtpServerPassword(String aSmtpServerPassword) { pSmtpServerPassword = aSmtpServerPassword; }
	public int getSmtpServerPort() { return pSmtpServerPort; }
	public void setSmtpServerPort(int aSmtpServerPort) { pSmtpServerPort = aSmtpServerPort; }
}
