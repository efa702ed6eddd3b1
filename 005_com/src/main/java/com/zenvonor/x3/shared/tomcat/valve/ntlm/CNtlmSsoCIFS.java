package com.zenvonor.x3.shared.tomcat.valve.ntlm;

import java.io.IOException;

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

	@Override
	public void addUser(HttpServletRequest aRequest)
	{
		if (pNtlmEx.isFinish())
		{
			aRequest.setAttribute("userName", pNtlmAuth.getUsername());
			aRequest.setAttribute("domain", pNtlmAuth.getDomain());
		}
	}

	@Override
	public void authenticateSSO(HttpServletRequest aRequest, HttpServletResponse aResponse) throws IOException
	{
		byte[] b = new byte[8];
		b[0] = 0;
		b[1] = 1;
		b[2] = 2;
		b[3] = 3;
		b[4] = 4;
		b[5] = 5;
		b[6] = 6;
		b[7] = 7;

		try
		{
			pNtlmEx.setState(CNtlmExchange.EState.STARTED);

			pNtlmAuth = NtlmSsp.authenticate(aRequest, aResponse, b);
			if (pNtlmAuth == null)
			{
				pNtlmEx.setState(CNtlmExchange.EState.FINISH);
				return;
			}
		}
		catch (ServletException e)
		{
			pNtlmEx.setState(CNtlmExchange.EState.FAILED);
		}
	}
}
