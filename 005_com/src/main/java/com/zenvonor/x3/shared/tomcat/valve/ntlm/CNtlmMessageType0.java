/*
 * Placeholder first server reply: type 0 with no text, so CNtlmResponse sends a bare NTLM
 * challenge.
 */
package com.zenvonor.x3.shared.tomcat.valve.ntlm;

public class CNtlmMessageType0 implements INtlmMessage
{
	protected void init()
	{
	}

	public String getRawMessage()
	{
		return null;
	}

	public int getType()
	{
		return 0;
	}
}
