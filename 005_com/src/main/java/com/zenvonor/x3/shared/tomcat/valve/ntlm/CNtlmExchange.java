/*
 * Drives one server-side NTLM handshake over HTTP, with pState as the only progress flag shared
 * with callers. The first request goes to initializeNtlm. If it has no Authorization header, it
 * answers with a type 0 message, which is a bare NTLM challenge, and moves to STARTED. Later
 * requests go to exchange. It parses the header, answers a client type 1 with a generated type 2
 * challenge, and marks FINISH when a type 3 arrives. setRequest and setResponse must be called
 * before either step, or the exchange becomes FAILED. Parsed messages stay in a CNtlmListMessages,
 * which supplies the user, domain and host names after the type 3.
 */
package com.zenvonor.x3.shared.tomcat.valve.ntlm;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CNtlmExchange
{
	/**
	 * States of one handshake; toString gives a lowercase label.
	 */
	public enum EState
	{
		NOTSTARTED("notstarted"), STARTED("started"), FINISH("finish"), FAILED("failed");
		private String name = null;

		private EState(String aName)
		{
			name = aName;
		}

		@Override
		public String toString()
		{
			return name;
		}
	}

	INtlmCollectionMessages pNtlmMessages = null;

	EState pState = EState.NOTSTARTED;

	INtlmRequest pNtlmRequest = null;

	INtlmResponse pNtlmResponse = null;

	int pNbTypeCurrentMessage = 1;

	public CNtlmExchange()
	{
		pNtlmMessages = new CNtlmListMessages();
	}

	public boolean isFinish()
	{
		return pState == EState.FINISH;
	}

	public boolean isFailed()
	{
		return pState == EState.FAILED;
	}

	public EState getState()
	{
		return pState;
	}

	public void setState(EState aState)
	{
		pState = aState;
	}

	/**
	 * Side effect: a missing Authorization header marks the exchange FAILED, and callers rely on
	 * that instead of setting it themselves.
	 */
	public boolean hasAuthorization()
	{
		String auth = pNtlmRequest.getAuthentication();

		if (auth == null)
		{
			setState(EState.FAILED);

			return false;
		}

		return true;
	}

	public void exchange()
	{
		if (pNtlmRequest == null || pNtlmResponse == null)
		{
			setState(EState.FAILED);
			return;
		}
		// hasAuthorization has already set FAILED when the header is absent.
		if (!hasAuthorization())
		{
			return;
		}

		try
		{
			// The raw message is the header value after its five-character scheme prefix, and its
			// type comes from byte 8 of the decoded bytes.
			INtlmMessage wNtlm = pNtlmMessages.createMessage(pNtlmRequest.getRawMessage());

			switch (wNtlm.getType())
			{
			// Client messages of type 0 or 2 leave the state and the reply untouched.
			case 0:
				break;
			case 1:
				// The type 2 reply is built only when the previous message is a type 1, and it is
				// appended to the message list.
				INtlmMessage wNtlmType2 = pNtlmMessages.createMessage(2, wNtlm);

				if (wNtlmType2 != null)
				{
					pNtlmResponse.setReponse(wNtlmType2);
				}
				else
				{
					setState(EState.FAILED);
				}
				break;

			case 2:
				break;
			// The identity fields of this type 3 are already parsed and kept by the collection, so
			// getUserName and related methods can now return them.
			case 3:
				setState(EState.FINISH);
				break;
			}
		}
		catch (Exception e)
		{
			setState(EState.FAILED);
		}
	}

	public void initializeNtlm()
	{
		if (pNtlmRequest == null || pNtlmResponse == null)
		{
			setState(EState.FAILED);
			return;
		}
		// A request that already carries a header leaves the state unchanged at this step.
		if (!hasAuthorization())
		{
			try
			{
				INtlmMessage wType0 = pNtlmMessages.createMessage(0);

				// hasAuthorization just set FAILED; a successful type 0 reply overwrites that with
				// STARTED.
				if (wType0 != null)
				{
					pNtlmResponse.setReponse(wType0);
					setState(EState.STARTED);
				}
				else
				{
					setState(EState.FAILED);
				}
			}
			catch (CNtlmException e)
			{
				setState(EState.FAILED);
			}
		}
	}

	public void reset()
	{
		setState(EState.NOTSTARTED);
	}

	public void setRequest(HttpServletRequest aRequest)
	{
		pNtlmRequest = new CNtlmRequest(aRequest);
	}

	public void setResponse(HttpServletResponse aResponse)
	{
		pNtlmResponse = new CNtlmResponse(aResponse);
	}

	public INtlmCollectionMessages getMessages()
	{
		return pNtlmMessages;
	}

	public String getDomainName()
	{
		return pNtlmMessages.getDomainName();
	}

	public String getHostName()
	{
		return pNtlmMessages.getHostName();
	}

	public String getUserName()
	{
		return pNtlmMessages.getUserName();
	}

	public boolean isStarted()
	{
		return pState == EState.STARTED;
	}

	public boolean isNotStarted()
	{
		return pState == EState.NOTSTARTED;
	}

	/**
	 * Returns -1 before any message is stored, otherwise the type of the most recently appended
	 * one; for example, after a type 1 and its type 2 reply it returns 2.
	 */
	public int getLastMessageNumber()
	{
		INtlmMessage wMessage = pNtlmMessages.getLastMessage();
		if (wMessage == null)
		{
			return -1;
		}
		return pNtlmMessages.getLastMessage().getType();
	}
}
