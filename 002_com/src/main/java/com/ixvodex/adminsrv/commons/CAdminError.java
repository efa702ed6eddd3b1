/*
 * Static helpers that never return normally: each throws a CAdminException that carries a resource
 * code and its parameters, and the text is resolved only when the message is read.
 */
package com.ixvodex.adminsrv.commons;

import com.ixvodex.adminsrv.resources.CAdminResources;

public class CAdminError {
	public static void assertNotNull(Object aObj) throws Exception {
		if (aObj == null) {
			errPost("misc.assertnull");
		}
	}

	public static void errNotImplemented(String aText) throws Exception {
		errPost("misc.notimplemented", aText);
	}

	/**
	 * Free text is wrapped as the parameter of the generic misc.nocode entry.
	 */
	public static void errPostMsg(String aMessage) throws Exception{
		errPost("misc.nocode", aMessage);
	}

	public static void errPost(CAdminResources aResources, String aCode) throws Exception {
		throw new CAdminException(aResources, aCode);
	}

	public static void errPost(CAdminResources aResources, String aCode, String aP1, String aP2) throws Exception {
		throw new CAdminException(aResources, aCode, aP1, aP2);
	}

	public static void errPost(CAdminResources aResources, String aCode, String aP1, String aP2, String aP3)
			throws Exception {
		throw new CAdminException(aResources, aCode, aP1, aP2, aP3);
	}

	/**
	 * Overloads without a resources argument take them from the most recently constructed
	 * CAdminContext; if none exists, the lookup throws NullPointerException before any
	 * CAdminException is built.
	 */
	public static void errPost(String aCode) throws Exception {
		throw new CAdminException(CAdminContext.getAdminContext().getResources(), aCode);
	}

	public static void errPost(String aCode, String aP1) throws Exception {
		throw new CAdminException(CAdminContext.getAdminContext().getResources(), aCode, aP1);
	}

	public static void errPost(String aCode, String aP1, String aP2) throws Exception {
		throw new CAdminException(CAdminContext.getAdminContext().getResources(), aCode, aP1, aP2);
	}

	public static void errPost(String aCode, String aP1, String aP2, String aP3) throws Exception {
		throw new CAdminException(CAdminContext.getAdminContext().getResources(), aCode, aP1, aP2, aP3);
	}
	/**
	 * Object parameters select the varargs constructor, so the message is later built by
	 * getMessageErr rather than getMsgErr.
	 */
	public static void errFormatedPost(String aCode, Object ...aParams) throws Exception {
		throw new CAdminException(CAdminContext.getAdminContext().getResources(), aCode, aParams);		
	}
}
