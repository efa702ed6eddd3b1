/*
 * Alternative handshake driven by jCIFS. NtlmSsp.authenticate reads the header, writes any
 * challenge reply and returns the credentials once complete. The inherited exchange is used only
 * as a state flag, and pNtlmAuth holds the result that addUser exposes.
 */
package com.zenvonor.x3.shared.tomcat.valve.ntlm;

import java.io.IOException;
import java.security.SecureRandom;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jcifs.http.NtlmSsp;
import jcifs.smb.NtlmPasswordAuthentication;

public class CNtlmSsoCIFS extends CNtlmSso implements INtlmSso
{

	/**
	 * @param aId
	 */
	public CNtlmSsoCIFS(String aId)
	{
		super(aId);
	}

	NtlmPasswordAuthentication pNtlmAuth = null;

	private byte[] pChallenge = null;

	@Override
	public void addUser(HttpServletRequest aRequest)
	{
		// pNtlmAuth is set whenever the state is FINISH, since both happen together in
		// authenticateSSO.
		if (pNtlmEx.isFinish())
		{
			aRequest.setAttribute("userName", pNtlmAuth.getUsername());
			aRequest.setAttribute("domain", pNtlmAuth.getDomain());
		}
	}

	@Override
	public void authenticateSSO(HttpServletRequest aRequest, HttpServletResponse aResponse) throws IOException
	{
		// The challenge is kept across the requests of one handshake, so the challenge sent and
		// the response checked use the same 8 bytes; it is cleared on success or failure.
		if (pChallenge == null)
		{
			pChallenge = new byte[8];
			new SecureRandom().nextBytes(pChallenge);
		}
		byte[] b = pChallenge;

		try
		{
			pNtlmEx.setState(CNtlmExchange.EState.STARTED);

			pNtlmAuth = NtlmSsp.authenticate(aRequest, aResponse, b);
			// Null means jCIFS has sent a challenge and the handshake continues with the state
			// left STARTED.
			if (pNtlmAuth == null)
			{
				return;
			}
			pChallenge = null;
			pNtlmEx.setState(CNtlmExchange.EState.FINISH);
		}
		catch (ServletException e)
		{
			pChallenge = null;
			pNtlmEx.setState(CNtlmExchange.EState.FAILED);
		}
	}
}
