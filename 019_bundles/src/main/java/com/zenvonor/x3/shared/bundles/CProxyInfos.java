/*
 * Reads the proxy settings once, in the constructor, from the install parameters and keeps them in
 * final fields. Blank text parameters become null, so hasProxyDefined and hasProxyAuthorization
 * only test for null. The password is kept twice: in its crypted prefixed form for
 * getCryptedProxyPassword, and decrypted for getProxyPassword and the basic Proxy-Authorization
 * header. The exclusion list is parsed by CProxyExcludes and checked for each URL by
 * isProxyRequired. Both description methods write the same fields and write only the host when no
 * proxy is defined.
 */
package com.zenvonor.x3.shared.bundles;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.encoder.CCrypton;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The HTTP proxy of the installation, read from the install parameters: host and port, optional
 * credentials (the password is stored crypted), NTLM domain and workstation, and the hosts reached
 * without the proxy.
 */
public class CProxyInfos extends CObjectBase {

	public static final String PARAM_PROXY_HOST = "all.proxy.host";
	public static final String PARAM_PROXY_PORT = "all.proxy.port";
	public static final String PARAM_PROXY_LOGIN = "all.proxy.login";
	public static final String PARAM_PROXY_PASSWORD = "all.proxy.password";
	public static final String PARAM_PROXY_EXCLUDES = "all.proxy.excludes";
	public static final String PARAM_PROXY_NTLM = "all.proxy.ntlm";
	public static final String PARAM_PROXY_NTLM_DOMAIN = "all.proxy.ntlm.domain";
	public static final String PARAM_PROXY_NTLM_WORKSTATION = "all.proxy.ntlm.workstation";

	public static final int DEFAULT_PROXY_PORT = 80;

	private static final String LIB_HOST = "ProxyHost";
	private static final String LIB_PORT = "ProxyPort";
	private static final String LIB_LOGIN = "ProxyLogin";
	private static final String LIB_NTLM = "ProxyNtlm";
	private static final String LIB_DOMAIN = "ProxyNtlmDomain";
	private static final String LIB_WORKSTATION = "ProxyNtlmWorkstation";
	private static final String LIB_EXCLUDES = "ProxyExcludes";

	private final String pProxyHost;
	private final int pProxyPort;
	private final String pProxLogin;
	private final String pCryptedProxyPassword;
	/**
	 * Clear password derived from pCryptedProxyPassword; null when no password parameter is set.
	 */
	private final String pProxyPassword;
	private final boolean pProxyNtlmOn;
	private final String pProxyNtlmDomain;
	private final String pProxyNtlmWorkstation;
	private final CProxyExcludes pProxyExcludes;

	public CProxyInfos(CInstallParams aInstallParams) throws Exception {
		super();
		pProxyHost = trimToNull(aInstallParams.getProperty(PARAM_PROXY_HOST));
		pProxyPort = aInstallParams.getIntProperty(PARAM_PROXY_PORT, DEFAULT_PROXY_PORT);
		pProxLogin = trimToNull(aInstallParams.getProperty(PARAM_PROXY_LOGIN));
		// The crypted form is computed first because decryption works on it, so a clear password
		// found in the parameters is crypted and then decrypted back.
		pCryptedProxyPassword = cryptedValue(aInstallParams.getProperty(PARAM_PROXY_PASSWORD));
		pProxyPassword = decryptedValue(pCryptedProxyPassword);
		pProxyNtlmOn = aInstallParams.getBoolProperty(PARAM_PROXY_NTLM, false);
		pProxyNtlmDomain = trimToNull(aInstallParams.getProperty(PARAM_PROXY_NTLM_DOMAIN));
		pProxyNtlmWorkstation = trimToNull(aInstallParams.getProperty(PARAM_PROXY_NTLM_WORKSTATION));
		// Built even when no host is set, so pProxyExcludes is never null; a missing list gives
		// zero exclusions.
		pProxyExcludes = new CProxyExcludes(aInstallParams.getProperty(PARAM_PROXY_EXCLUDES));
	}

	/**
	 * Example: "  proxy.local " gives "proxy.local", while null, "" and "   " all give null.
	 */
	static String trimToNull(String aValue) {
		if (aValue == null) {
			return null;
		}
		String wValue = aValue.trim();
		return wValue.length() == 0 ? null : wValue;
	}

	/**
	 * A password is kept in its crypted (prefixed) form; a clear one found in the parameters is
	 * crypted here.
	 */
	static String cryptedValue(String aValue) throws Exception {
		String wValue = trimToNull(aValue);
		// A value that already carries the crypted prefix is kept as it is, so it is never crypted
		// twice.
		if (wValue == null || CCrypton.isCryptedPrefixedString(wValue)) {
			return wValue;
		}
		return CCrypton.X3CryptPrefixedString(wValue);
	}

	static String decryptedValue(String aCryptedValue) throws Exception {
		if (aCryptedValue == null) {
			return null;
		}
		return CCrypton.X3DecryptPrefixedString(aCryptedValue);
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, LIB_HOST, pProxyHost);
		// Without a host, none of the other settings is described, even when they are set.
		if (hasProxyDefined()) {
			CStringFacilities.addInStringDescr(aSB, LIB_PORT, pProxyPort);
			CStringFacilities.addInStringDescr(aSB, LIB_LOGIN, pProxLogin);
			CStringFacilities.addInStringDescr(aSB, LIB_NTLM, pProxyNtlmOn);
			// Domain and workstation are only described when NTLM is on.
			if (pProxyNtlmOn) {
				CStringFacilities.addInStringDescr(aSB, LIB_DOMAIN, pProxyNtlmDomain);
				CStringFacilities.addInStringDescr(aSB, LIB_WORKSTATION, pProxyNtlmWorkstation);
			}
			CStringFacilities.addInStringDescr(aSB, LIB_EXCLUDES, pProxyExcludes.toString());
		}
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr(LIB_HOST, pProxyHost);
		if (hasProxyDefined()) {
			aTB.appendDescr(LIB_PORT, pProxyPort);
			aTB.appendDescr(LIB_LOGIN, pProxLogin);
			aTB.appendDescr(LIB_NTLM, pProxyNtlmOn);
			if (pProxyNtlmOn) {
				aTB.appendDescr(LIB_DOMAIN, pProxyNtlmDomain);
				aTB.appendDescr(LIB_WORKSTATION, pProxyNtlmWorkstation);
			}
			aTB.appendDescr(LIB_EXCLUDES, pProxyExcludes.toString());
		}
		return aTB;
	}

	public String getCryptedProxyPassword() {
		return pCryptedProxyPassword;
	}

	public int getIntProxyPort() {
		return pProxyPort;
	}

	public String getProxLogin() {
		return pProxLogin;
	}

	/**
	 * The value of the "Proxy-Authorization" header (basic scheme), or null without credentials.
	 */
	public String getProxyAuthorization() {
		// Needs both a host and a login; a missing password still gives a header, with an empty
		// password.
		if (!hasProxyAuthorization()) {
			return null;
		}
		// Example: login "u" and password "p" give "u:p", encoded in UTF-8 and then in Base64 as
		// "Basic dTpw".
		String wCredentials = pProxLogin + ':' + nullToEmpty(getProxyPassword());
		return "Basic " + Base64.getEncoder().encodeToString(wCredentials.getBytes(StandardCharsets.UTF_8));
	}

	private static String nullToEmpty(String aValue) {
		return aValue == null ? EMPTY : aValue;
	}

	public CProxyExcludes getProxyExcludes() {
		return pProxyExcludes;
	}

	public String getProxyHost() {
		return pProxyHost;
	}

	public String getProxyNtlmDomain() {
		return pProxyNtlmDomain;
	}

	public String getProxyNtlmWorkstation() {
		return pProxyNtlmWorkstation;
	}

	/**
	 * The clear password.
	 */
	public String getProxyPassword() {
		return pProxyPassword;
	}

	public String getProxyPort() {
		return String.valueOf(pProxyPort);
	}

	public boolean hasProxyAuthorization() {
		return hasProxyDefined() && pProxLogin != null;
	}

	/**
	 * The other checks depend on this one: with no host, no authorization header is built and no
	 * URL requires the proxy.
	 */
	public boolean hasProxyDefined() {
		return pProxyHost != null;
	}

	public boolean hasProxyExcludes() {
		return pProxyExcludes.size() > 0;
	}

	/**
	 * True if the URL must be reached through the proxy: a proxy is defined and the host is not
	 * excluded.
	 */
	public boolean isProxyRequired(URL aURL) {
		// Exclusions are only looked at when a host is defined; without a host the result is false
		// for every URL.
		return hasProxyDefined() && !pProxyExcludes.isHostExclude(aURL);
	}

	public boolean isProxyNtlmOn() {
		return pProxyNtlmOn;
	}
}
