/*
 * A serializable bean with one accessor pair per field and no logic. A setter stores its value as
 * given, a getter returns it, and an unset field stays null or false.
 */
package com.zenvonor.x3.bridge.sdk.config;

import java.io.Serializable;

/**
 * The proxy settings of the installation, as the SDK remote configuration service hands them to
 * its clients (the password stays crypted).
 */
public class X3ProxyInfos implements Serializable {

	/**
	 * Fixed at 1, so a stream written before a field's type changes or a field is removed may no
	 * longer read back.
	 */
	private static final long serialVersionUID = 1L;

	private String pNtlmDomain;
	private boolean pNtlmOn;
	private String pNtlmWorkstation;
	/**
	 * Set on its own: nothing ties this flag to pProxyHost being filled.
	 */
	private boolean pProxyDefined;
	/**
	 * The name lacks the y of Proxy. Callers use getProxLogin and the serialized form uses this
	 * field name, so renaming it breaks both.
	 */
	private String pProxLogin;
	private String pProxyAuthorization;
	private String pProxyExcludes;
	private String pProxyHost;
	/**
	 * Stored as handed over; this class never decodes it.
	 */
	private String pProxyPassword;
	/**
	 * A String with no parsing, so any text, empty or null, is kept as it is.
	 */
	private String pProxyPort;

	public String getNtlmDomain() { return pNtlmDomain; }
	public void setNtlmDomain(String aNtlmDomain) { pNtlmDomain = aNtlmDomain; }
	public boolean isNtlmOn() { return pNtlmOn; }
	public void setNtlmOn(boolean aNtlmOn) { pNtlmOn = aNtlmOn; }
	public String getNtlmWorkstation() { return pNtlmWorkstation; }
	public void setNtlmWorkstation(String aNtlmWorkstation) { pNtlmWorkstation = aNtlmWorkstation; }
	public boolean isProxyDefined() { return pProxyDefined; }
	public void setProxyDefined(boolean aProxyDefined) { pProxyDefined = aProxyDefined; }
	public String getProxLogin() { return pProxLogin; }
	public void setProxLogin(String aProxLogin) { pProxLogin = aProxLogin; }
	public String getProxyAuthorization() { return pProxyAuthorization; }
	public void setProxyAuthorization(String aProxyAuthorization) { pProxyAuthorization = aProxyAuthorization; }
	public String getProxyExcludes() { return pProxyExcludes; }
	public void setProxyExcludes(String aProxyExcludes) { pProxyExcludes = aProxyExcludes; }
	public String getProxyHost() { return pProxyHost; }
	public void setProxyHost(String aProxyHost) { pProxyHost = aProxyHost; }
	public String getProxyPassword() { return pProxyPassword; }
	public void setProxyPassword(String aProxyPassword) { pProxyPassword = aProxyPassword; }
	public String getProxyPort() { return pProxyPort; }
	public void setProxyPort(String aProxyPort) { pProxyPort = aProxyPort; }
}
