/*
 * A Tomcat valve that looks up a pending NTLM single sign-on state by session id and, when the
 * Referer header contains "directconnect", runs one step of that authentication before passing the
 * request on. All requests through this valve share one state list; a finished state adds the user
 * to the request and leaves the list. A failure before the next valve is reached marks the state
 * failed and still forwards the request.
 */
package com.zenvonor.x3.shared.tomcat.valve.ntlm;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.Response;
import org.apache.catalina.valves.ValveBase;

public class CNtlmSsoValve extends ValveBase
{
	private static final long serialVersionUID = 562616839856284582L;

	private final static String SC_REFERER = "Referer";

	CNtlmSsoList pNtlmSso = null;

	public CNtlmSsoValve()
	{
		pNtlmSso = new CNtlmSsoList();
	}

	public void invoke(Request request, Response response) throws IOException, ServletException
	{
		HttpSession wSession = null;
		CNtlmSso wSso = null;
		boolean wNextInvoked = false;

		try
		{
			// The session is created if absent so there is always an id to look up.
			wSession = request.getSession(true);
			wSso = pNtlmSso.getNtlmSso(wSession.getId());

			if (wSso != null && request.getHeader(SC_REFERER) != null && request.getHeader(SC_REFERER).contains("directconnect"))
			{
				boolean continu = doRequestStandard(wSso, request, response);

				// An unfinished handshake stops here without calling the next valve.
				if (!continu)
				{
					return;
				}

				wNextInvoked = true;
				getNext().invoke(request, response);

			}
			else
			{
				wNextInvoked = true;
				getNext().invoke(request, response);
			}
		}
		catch (Exception e)
		{
			// Errors from later valves are rethrown as is; only errors from the SSO step are
			// absorbed here.
			if (wNextInvoked)
			{
				if (e instanceof IOException)
				{
					throw (IOException) e;
				}
				if (e instanceof ServletException)
				{
					throw (ServletException) e;
				}
				throw (RuntimeException) e;
			}
			if (wSso != null)
			{
				wSso.setFailed();
			}
			getNext().invoke(request, response);
		}
	}

	protected boolean doRequestWithSSO(CNtlmSso aSso, HttpServletRequest aRequest, HttpServletResponse aResponse) throws Exception
	{
		if (aSso != null && !aSso.isFinish())
		{
			aSso.authenticateSSO(aRequest, aResponse);
			
		}

		if (aSso != null && aSso.isFinish())
		{
			aSso.addUser(aRequest);
			// Removal locks the list that every request through this valve shares.
			synchronized (pNtlmSso)
			{
				pNtlmSso.pListNtlmSso.remove(aSso);
			}
			return true;
		}
		return false;
		
		
	}	
	protected boolean doRequestStandard(CNtlmSso aSso, HttpServletRequest aRequest, HttpServletResponse aResponse) throws Exception
	{
		return doRequestWithSSO(aSso, aRequest, aResponse);
	}
	
}
