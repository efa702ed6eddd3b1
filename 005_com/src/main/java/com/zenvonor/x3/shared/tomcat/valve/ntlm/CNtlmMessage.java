/*
 * Common base for the type 1, 2 and 3 messages. The parsing constructor keeps the header text with
 * NUL characters removed, decodes it with the MIME Base64 decoder, and calls init, which
 * subclasses extend to read more fields. The type is byte 8 of the decoded buffer. The no-argument
 * constructor leaves both forms null, so getRawMessage and getDecadeMessage build them on first
 * use through the two abstract hooks.
 */
package com.zenvonor.x3.shared.tomcat.valve.ntlm;


import java.util.Base64;

public abstract class CNtlmMessage implements INtlmMessage
{
	private String pProtocolName;

	private int pType;

	private String pRawMessage = null;

	private byte[] pDecadeMessage = null;

	public CNtlmMessage(String aRawMessage)
	{
		setRawMessage(aRawMessage);
		try
		{
			// init runs only after decoding succeeds; invalid Base64 leaves the type 0 and the
			// protocol name null.
			setDecadeMessage(Base64.getMimeDecoder().decode(aRawMessage));
			init();
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
	}

	public CNtlmMessage()
	{

	}

	public byte[] getNonce()
	{
		byte[] nonce = { 0, 0, 0, 0, 0, 0, 0, 0 };
		return nonce;
	}

	protected void init()
	{
		pProtocolName = "NTLMSSP";
		// Byte 8 follows the eight-byte signature; a buffer shorter than 9 bytes throws
		// ArrayIndexOutOfBoundsException, which the constructor does not catch.
		pType = pDecadeMessage[8];
	}

	/**
	 * @param pDecadeMessage
	 *            the pDecadeMessage to set
	 */
	public void setDecadeMessage(byte[] pDecadeMessage)
	{
		this.pDecadeMessage = pDecadeMessage;
	}

	/**
	 * @return the pDecadeMessage
	 */
	public byte[] getDecadeMessage()
	{
		if (pDecadeMessage == null)
		{
			createDecodedMessage();
		}
		return pDecadeMessage;
	}

	/**
	 * @param pProtocolName
	 *            the pProtocolName to set
	 */
	public void setProtocolName(String pProtocolName)
	{
		this.pProtocolName = pProtocolName;
	}

	/**
	 * @return the pProtocolName
	 */
	public String getProtocolName()
	{
		return pProtocolName;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(int type)
	{
		pType = type;
	}

	/**
	 * @return the type
	 */
	public int getType()
	{
		return pType;
	}

	/**
	 * @param aRawMessage
	 *            the pRawMessage to set
	 */
	public void setRawMessage(String aRawMessage)
	{
		// A null argument throws NullPointerException here.
		aRawMessage = aRawMessage.replace("\0", "");
		pRawMessage = aRawMessage;
	}

	protected abstract void createRawMessage();

	protected abstract void createDecodedMessage();

	/**
	 * @return the pRawMessage
	 */
	public String getRawMessage()
	{
		// The lazy hook may also set the decoded bytes, as the type 2 subclass does.
		if (pRawMessage == null)
		{
			createRawMessage();
		}
		return pRawMessage;
	}

	public static int getTypeMessage(String message)
	{
		byte[] decoded;
		try
		{
			// The MIME decoder skips characters outside the Base64 alphabet, such as line breaks.
			decoded = Base64.getMimeDecoder().decode(message);

			// The byte value is returned as-is, so unexpected values reach the callers' switch
			// default.
			return decoded[8];

		}
		catch (IllegalArgumentException e)
		{
			return -1;
		}
	}
}
