/*
 * Wraps a servlet request and reads the NTLM data from its Authorization header.
 */
package com.zenvonor.x3.shared.tomcat.valve.ntlm;

import javax.servlet.http.HttpServletRequest;

public class CNtlmRequest implements INtlmRequest
{
	/**
	 * Authorization
	 */
	private final static String SC_AUTHORIZATION = "Authorization";

	private HttpServletRequest pRequest = null;

	public CNtlmRequest(HttpServletRequest aRequest)
	{
		pRequest = aRequest;
	}

	public String getAuthentication()
	{
		if (pRequest != null)
		{
			return pRequest.getHeader(SC_AUTHORIZATION);
		}
		return null;
	}

	public String getRawMessage()
	{
		// Drops the five-character "NTLM " scheme prefix; callers must first check
		// getAuthentication for null, as CNtlmExchange does.
		return pRequest.getHeader(SC_AUTHORIZATION).substring(5);
	}

}
