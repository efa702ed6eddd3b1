package com.ixvodex.util.rsrc;

/**
 * Credentials of an HTTP resource and the scheme ("Basic", ...) that encodes them in an
 * Authorization header value.
 */
public abstract class CXHttpAuthentication {

	private final String pPwd;
	private final String pType;
	private final String pUser;

	/**
	 * The type is only kept here; each subclass builds the header value from it.
	 */
	protected CXHttpAuthentication(String aType, String aUser, String aPwd) {
		pType = aType;
		pUser = aUser;
		pPwd = aPwd;
	}

	/**
	 * @return the value of the Authorization header, null without credentials.
	 */
	public abstract String getEncodedAuthorization();

	public String getPwd() {
		return pPwd;
	}

	public String getType() {
		return pType;
	}

	public String getUser() {
		return pUser;
	}

	/**
	 * @return true when a user is given (the password may be empty).
	 */
	public boolean hasAuthentication() {
		// Only the user is checked: a null or empty password still counts as credentials.
		return (pUser != null) && !pUser.isEmpty();
	}
}
