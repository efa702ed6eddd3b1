/*
 * Contract for an SSO response carrying an email address and a validity check.
 */
package com.zenvonor.x3.sso.sage.interfaces;

public interface ISsoIdentity extends ISsoResponse
{
	void setEmailAddress(String aEmailAddress);
	boolean isValidEntity();
	String getEmailAddress();
}
