/*
 * Holds the NTLM handshake for one id. authenticateSSO starts a fresh exchange whenever the
 * current one is not STARTED, and otherwise feeds each request to it until it finishes. addUser
 * then copies the parsed identity into request attributes, and isFinish treats success and failure
 * alike.
 */
package com.zenvonor.x3.shared.tomcat.valve.ntlm;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CNtlmSso implements INtlmSso
{
	CNtlmExchange pNtlmEx = null;

	String pId = null;

	public CNtlmSso(String aId)
	{
		pNtlmEx = new CNtlmExchange();
		pId = aId;
	}

	public void addUser(HttpServletRequest aRequest)
	{
		if (pNtlmEx.getUserName() != null)
		{
			aRequest.setAttribute("userName", pNtlmEx.getUserName());
			aRequest.setAttribute("domain", pNtlmEx.getDomainName());
			aRequest.setAttribute("hostName", pNtlmEx.getHostName());
		}
	}

	/**
	 * Drops the exchange; afterwards only getId works, since every other method dereferences it.
	 */
	public void raz()
	{
		pNtlmEx = null;
	}

	public String getId()
	{
		return pId;
	}

	public void authenticateSSO(HttpServletRequest aRequest, HttpServletResponse aResponse) throws IOException
	{
		// Any state other than STARTED, including FINISH and FAILED, restarts with a new exchange;
		// flushBuffer commits the challenge reply right away.
		if (!pNtlmEx.isStarted())
		{
			pNtlmEx = new CNtlmExchange();
			pNtlmEx.setRequest(aRequest);
			pNtlmEx.setResponse(aResponse);
			pNtlmEx.initializeNtlm();

			aResponse.flushBuffer();
		}
		else
		{
			if (!pNtlmEx.isFinish())
			{
				pNtlmEx.setRequest(aRequest);
				pNtlmEx.setResponse(aResponse);
				pNtlmEx.exchange();
			}
		}

	}

	public boolean isFinish()
	{
		// True on success or failure; CNtlmSsoList evicts entries on this result.
		return pNtlmEx.isFinish() || pNtlmEx.isFailed();
	}
	
	public boolean isStarted()
	{
		return pNtlmEx.isStarted();
	}

	public void setFailed()
	{
		pNtlmEx.setState(CNtlmExchange.EState.FAILED);
	}

	/**
	 * false puts the exchange back to NOTSTARTED, so the next authenticateSSO starts again.
	 */
	public void setFinish(boolean aFinish)
	{
		if (!aFinish)
		{
			pNtlmEx.setState(CNtlmExchange.EState.NOTSTARTED);
		}
		else
		{
			pNtlmEx.setState(CNtlmExchange.EState.FINISH);
		}
	}

}
