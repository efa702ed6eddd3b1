/*
 * Stores the messages of one exchange in creation order and acts as their factory. It builds them
 * from a Base64 header value, whose type is read from decoded byte 8, or empty from a type number.
 * It also builds the server type 2 reply to a client type 1. Every created message is appended, so
 * getLastMessage reflects the latest step. The most recent type 3 is also held separately, and the
 * user, domain and host getters read from it. They return null until a type 3 is created.
 */
package com.zenvonor.x3.shared.tomcat.valve.ntlm;

import java.util.ArrayList;

public class CNtlmListMessages implements INtlmCollectionMessages
{
	public enum EInfo
	{
		USERNAME("username"), DOMAIN("domain"), HOSTNAME("hostname");
		private String name = null;

		private EInfo(String aName)
		{
			name = aName;
		}

		@Override
		public String toString()
		{
			return name;
		}
	}

	/**
	 * liste des messages pour cet exchange
	 */
	private ArrayList<INtlmMessage> pNtlmMessages = null;

	/**
	 * Latest type 3 message; both createMessage overloads that take a type or a string assign it,
	 * and only with CNtlmMessageType3 instances.
	 */
	private INtlmMessage pNtlmMessageType = null;

	public CNtlmListMessages()
	{
		setNtlmMessages(new ArrayList<INtlmMessage>());
	}

	public byte[] getMessageType(int aType)
	{

		return null;
	}

	/**
	 * aType is a list index, not a message type. With a type 1 and a type 2 stored,
	 * getNtlmMessage(1) returns the type 2, and getNtlmMessage(3) returns null.
	 */
	public INtlmMessage getNtlmMessage(int aType)
	{

		if (pNtlmMessages.size() > aType)
		{
			return pNtlmMessages.get(aType);
		}
		return null;
	}

	public String getInfo(int aType, EInfo aInfo)
	{

		return null;
	}

	/**
	 * @param pNtlmMessages
	 *            the pNtlmMessages to set
	 */

	public void setNtlmMessages(ArrayList<INtlmMessage> pNtlmMessages)
	{
		this.pNtlmMessages = pNtlmMessages;
	}

	/**
	 * @return the pNtlmMessages
	 */

	public ArrayList<INtlmMessage> getNtlmMessages()
	{
		return pNtlmMessages;
	}

	/**
	 * Succeeds only when the given message is exactly one step behind and the target is 2. For
	 * example, (2, type 1) appends and returns a new type 2, while (3, type 2) or (2, type 0)
	 * return null without adding anything.
	 */
	public INtlmMessage createMessage(int aType, INtlmMessage message) throws CNtlmException
	{
		if (message.getType() == aType - 1)
		{
			if (aType == 2)
			{
				INtlmMessage wType2 = createNtlmMessageType2(message);
				pNtlmMessages.add(wType2);
				return wType2;
			}

		}
		return null;
	}

	private INtlmMessage createNtlmMessageType2(INtlmMessage type1)
	{
		// Built empty, so its Base64 text and random challenge are generated on the first
		// getRawMessage call.
		CNtlmMessageType2 wType2 = new CNtlmMessageType2();
		wType2.setType(2);
		wType2.setProtocolName("NTLMSSP");
		return wType2;
	}

	public String getDomainName()
	{
		if (pNtlmMessageType != null)
		{
			// The cast holds because pNtlmMessageType only ever receives CNtlmMessageType3
			// instances.
			CNtlmMessageType3 wType3 = (CNtlmMessageType3) pNtlmMessageType;
			if (wType3 != null)
			{
				return wType3.getDomainName();
			}
		}
		return null;
	}

	public String getHostName()
	{
		if (pNtlmMessageType != null)
		{
			CNtlmMessageType3 wType3 = (CNtlmMessageType3) pNtlmMessageType;
			if (wType3 != null)
			{
				return wType3.getHostName();
			}
		}
		return null;
	}

	public String getUserName()
	{
		if (pNtlmMessageType != null)
		{
			CNtlmMessageType3 wType3 = (CNtlmMessageType3) pNtlmMessageType;
			if (wType3 != null)
			{
				return wType3.getUserName();
			}
		}
		return null;
	}

	public INtlmMessage createMessage(String message) throws CNtlmException
	{
		INtlmMessage wMessage = null;
		// -1 means the text is not valid Base64; a decoded buffer shorter than 9 bytes throws
		// instead.
		int aType = CNtlmMessage.getTypeMessage(message);

		if (aType != -1)
		{
			switch (aType)
			{
			case 1:
				wMessage = new CNtlmMessageType1(message);
				break;
			case 2:
				wMessage = new CNtlmMessageType2(message);
				break;
			case 3:
				wMessage = new CNtlmMessageType3(message);
				pNtlmMessageType = wMessage;
				break;
			// Types 0 and above 3 from a header are not stored, and the caller receives null.
			default:
				return null;
			}
			pNtlmMessages.add(wMessage);
			return wMessage;

		}
		return null;
	}

	public INtlmMessage createMessage(int aType) throws CNtlmException
	{
		INtlmMessage wMessage = null;

		// Only types 0 to 3 are built; any other number returns null and leaves the list
		// unchanged.
		switch (aType)
		{
		case 0:
			wMessage = new CNtlmMessageType0();
			break;
		case 1:
			wMessage = new CNtlmMessageType1();
			break;
		case 2:
			wMessage = new CNtlmMessageType2();
			break;
		case 3:
			wMessage = new CNtlmMessageType3();
			pNtlmMessageType = wMessage;
			break;
		default:
			return null;
		}
		pNtlmMessages.add(wMessage);
		return wMessage;
	}

	public INtlmMessage getLastMessage()
	{
		// Null for a missing or empty list, so callers must check before reading the type.
		if (pNtlmMessages == null || pNtlmMessages.size() == 0)
		{
			return null;
		}

		return pNtlmMessages.get(pNtlmMessages.size() - 1);

	}

}
