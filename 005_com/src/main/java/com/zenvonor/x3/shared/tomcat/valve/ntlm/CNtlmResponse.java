/*
 * Wraps a servlet response and writes an NTLM message into it as a WWW-Authenticate header,
 * setting status 401 for messages before type 3.
 */
package com.zenvonor.x3.shared.tomcat.valve.ntlm;

import javax.servlet.http.HttpServletResponse;

public class CNtlmResponse implements INtlmResponse
{

	/**
	 * @param aResponse
	 */
	public CNtlmResponse(HttpServletResponse aResponse)
	{
		super();
		setResponse(aResponse);
	}

	/**
	 * reponse http
	 */
	private HttpServletResponse pResponse = null;

	/**
	 * @param pResponse
	 *            the pResponse to set
	 */
	public void setResponse(HttpServletResponse pResponse)
	{
		// Discards any buffered body each time the exchange is given a response; a null response
		// throws NullPointerException.
		pResponse.resetBuffer();
		this.pResponse = pResponse;
	}

	/**
	 * @return the pResponse
	 */
	public HttpServletResponse getResponse()
	{
		return pResponse;
	}

	public void setReponse(INtlmMessage aNtlmMessage)
	{
		// Types 0, 1 and 2 mark the reply 401 Unauthorized; a type 3 leaves the status unchanged.
		if (aNtlmMessage.getType() < 3)
		{
			pResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
		}

		// For a type 2, this is the call that lazily generates the challenge text.
		pResponse.setHeader("WWW-Authenticate", "NTLM " + aNtlmMessage.getRawMessage());

		// setHeader replaces the earlier value, so this branch decides the final header; a type 0
		// has null text and ends as a bare "NTLM" with an Expires value of -1.
		if (aNtlmMessage.getRawMessage() != null)
		{
			pResponse.setHeader("WWW-Authenticate", "NTLM " + aNtlmMessage.getRawMessage());
		}
		else
		{
			pResponse.setHeader("Expires", String.valueOf(-1));
			pResponse.setHeader("WWW-Authenticate", "NTLM");
		}
	}
}
