/*
 * Holds one entry of a proxy exclusion list, which the constructor classifies once as a pattern, a
 * numeric IPv4-like address, a qualified host name or a bare name, then derives a short host from
 * that class. matches compares a URL's host with the pattern, the full host or the short host.
 * Which one it uses depends on the entry's class and on whether the URL host is qualified.
 */
package com.zenvonor.x3.bundle.internal.httpclient;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.util.CStringFacilities;

import java.net.URL;

class CProxyExclude  {

	private static final String LIB_HOST = "Host";
	private static final String LIB_FQHN = "isFQHN";
	private static final String LIB_NUM = "isNumeric";
	private static final String LIB_REGX = "isRegExp";
	private static final String LIB_SHORT = "ShortHost";
	
	private final String pHost; // ReadOnly
	private final boolean pIsFQHN; // ReadOnly
	private final boolean pIsNumeric; // ReadOnly
	private final boolean pIsRegExp; // ReadOnly
	private String pShortHost; // custom data ReadOnly
	
	CProxyExclude(String aHost) {
		pHost = aHost;
		pIsRegExp = testIsRegExp(aHost);
		pIsNumeric= ! pIsRegExp && testIsNumeric(aHost);
		pIsFQHN=  ! pIsRegExp && ! pIsNumeric && testIsFQHN(aHost);
		calcShortHost();
	}

	public StringBuilder addDescrInSB(StringBuilder aSB) {
		// Debug :   Host=[myhost] isRegExp=[0] isFQHN=[0] isNumeric=[0] ShortHost=[myhost]
		CStringFacilities.addInStringDescr(aSB, LIB_HOST, pHost);
		CStringFacilities.addInStringDescr(aSB, LIB_REGX, isRegExp());
		CStringFacilities.addInStringDescr(aSB, LIB_FQHN, isFQHN());
		CStringFacilities.addInStringDescr(aSB, LIB_NUM, isNumeric());
		if(hasExcludedHost()) {
			CStringFacilities.addInStringDescr(aSB, LIB_SHORT, pShortHost);
		}
		return aSB;
	}

	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		// Debug :   Host=[myhost] isRegExp=[0] isFQHN=[0] isNumeric=[0] ShortHost=[myhost]
		aTB.appendDescr(LIB_HOST, new String[]{pHost});
		aTB.appendDescr(LIB_REGX, isRegExp());
		aTB.appendDescr(LIB_FQHN, isFQHN());
		aTB.appendDescr(LIB_NUM, isNumeric());
		if(hasExcludedHost()) {
			aTB.appendDescr(LIB_SHORT, new String[]{pShortHost});
		}
		return aTB;
	}

	/**
	 * Add coherence between various ReadOnly description host fields
	 */
	private void calcShortHost() {
		if(pIsRegExp) {
			pShortHost = null;
		} else if(pIsNumeric) {
			pShortHost = pHost;
		} else if(pIsFQHN) {
			int wInd = pHost.indexOf('.');
			pShortHost = pHost.substring(0, wInd);
		} else {
			pShortHost = pHost;
		}
	}

	public int getLengthOfDescr() {
		return 256;
	}

	/**
	 * 
	 * @return false if pIsRegExp = true
	 * true otherwise
	 */
	private boolean hasExcludedHost() {
		return pShortHost != null;
	}

	boolean isFQHN() {
		return pIsFQHN;
	}

	boolean isNumeric() {
		return pIsNumeric;
	}

	boolean isRegExp() {
		return pIsRegExp;
	}

	/**
	 * @param aURL to test against exceptions
	 * @return false if no match exception host is found, true otherwise
	 */
	boolean matches(URL aURL) {
		if(isRegExp()) {
			// a leading wildcard such as "*.example.com" stands for any prefix
			String wPattern = pHost.startsWith("*") ? "." + pHost : pHost;
			return aURL.getHost().matches(wPattern);
		}
		if(!testIsFQHN(aURL.getHost())) {
			if(hasExcludedHost()) {
				return aURL.getHost().equals(pShortHost);
			}
		}
		// Qualified URL hosts must equal the whole entry, case-sensitively, so the entry "myhost"
		// does not exclude "myhost.example.com".
		return aURL.getHost().equals(pHost);
	}

	private boolean testIsFQHN(String aHost) {
		if((aHost != null) && (aHost.indexOf('.') != -1)) {
			return !testIsNumeric(aHost);
		}
		return false;
	}

	private boolean testIsNumeric(String aHost) {
		// dotted IPv4 form: 7 to 15 characters of digits and dots
		if((aHost != null) && (aHost.indexOf('.') != -1)) {
			int wLen = aHost.length();
			if((wLen>=7) && (wLen<=15)) {
				char wChar;
				for(int wI=0; wI<wLen; wI++) {
					wChar = aHost.charAt(wI);
					if(!Character.isDigit(wChar)) {
						if(wChar != '.') {
							return false;
						}
					}
				}
				return true;
			}
		}
		return false;
	}

	private boolean testIsRegExp(String aExclude) {
		if(aExclude == null) {
			return false;
		}
		int wLen = aExclude.length();
		char wChar;
		for(int wI=0 ; wI<wLen; wI++) {
			wChar = aExclude.charAt(wI);
			// Any other character makes the entry a pattern, including '*', '-', '_' or a space.
			if(!(Character.isLetterOrDigit(wChar) || (wChar == '.'))) {
				return true;
			}
		}
		return false;
	}

	public String toString() {
		return toStringDescr();
	}

	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

}
