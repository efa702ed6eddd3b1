/*
 * Reads the SMTP settings from the install parameters once, in the constructor, and keeps them in
 * final fields that the getters only return. The password parameter is kept in two forms, the
 * crypted one and the clear one derived from it. The two describe methods write the same three
 * entries for strings and for traces.
 */
package com.zenvonor.x3.shared.bundles;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.util.CStringFacilities;

/**
 * The SMTP server the mail service sends through, read from the install parameters: host, port and
 * optional credentials (the password is stored crypted).
 */
public class CSmtpServerInfos extends CObjectBase {

	public static final String PARAM_SMTP_HOST = "all.smtp.host";
	public static final String PARAM_SMTP_PORT = "all.smtp.port";
	public static final String PARAM_SMTP_LOGIN = "all.smtp.login";
	public static final String PARAM_SMTP_PASSWORD = "all.smtp.password";

	public static final int DEFAULT_SMTP_PORT = 25;

	private static final String LIB_HOST = "SmtpServerHost";
	private static final String LIB_PORT = "SmtpServerPort";
	private static final String LIB_LOGIN = "SmtpServerLogin";

	private final String pSmtpServerHost;
	private final int pSmtpServerPort;
	private final String pSmtpServerLogin;
	private final String pCryptedSmtpServerPassword;
	private final String pSmtpServerPassword;

	public CSmtpServerInfos(CInstallParams aInstallParams) throws Exception {
		super();
		pSmtpServerHost = CProxyInfos.trimToNull(aInstallParams.getProperty(PARAM_SMTP_HOST));
		// DEFAULT_SMTP_PORT is handed to getIntProperty as its fallback, so the port field always
		// holds an int even when the parameter gives none.
		pSmtpServerPort = aInstallParams.getIntProperty(PARAM_SMTP_PORT, DEFAULT_SMTP_PORT);
		pSmtpServerLogin = CProxyInfos.trimToNull(aInstallParams.getProperty(PARAM_SMTP_LOGIN));
		pCryptedSmtpServerPassword = CProxyInfos.cryptedValue(aInstallParams.getProperty(PARAM_SMTP_PASSWORD));
		// The clear password is derived from the crypted field, not from the raw parameter, so
		// both fields come from the same single read.
		pSmtpServerPassword = CProxyInfos.decryptedValue(pCryptedSmtpServerPassword);
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		// Only host, port and login are written; neither password field goes into the description.
		CStringFacilities.addInStringDescr(aSB, LIB_HOST, pSmtpServerHost);
		CStringFacilities.addInStringDescr(aSB, LIB_PORT, pSmtpServerPort);
		CStringFacilities.addInStringDescr(aSB, LIB_LOGIN, pSmtpServerLogin);
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr(LIB_HOST, pSmtpServerHost);
		aTB.appendDescr(LIB_PORT, pSmtpServerPort);
		aTB.appendDescr(LIB_LOGIN, pSmtpServerLogin);
		return aTB;
	}

	public String getCryptedSmtpServerPassword() {
		return pCryptedSmtpServerPassword;
	}

	public String getSmtpServerHost() {
		return pSmtpServerHost;
	}

	public String getSmtpServerLogin() {
		return pSmtpServerLogin;
	}

	/**
	 * The clear password.
	 */
	public String getSmtpServerPassword() {
		return pSmtpServerPassword;
	}

	public int getSmtpServerPort() {
		return pSmtpServerPort;
	}

	/**
	 * Needs both a host and a login; a login with no host gives false, and the password is not
	 * checked.
	 */
	public boolean hasSmtpAuthorization() {
		return hasSmtpServerHost() && pSmtpServerLogin != null;
	}

	public boolean hasSmtpServerHost() {
		return pSmtpServerHost != null;
	}
}
