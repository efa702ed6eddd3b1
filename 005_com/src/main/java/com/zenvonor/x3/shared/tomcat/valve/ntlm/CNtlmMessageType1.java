/*
 * Client negotiate message. Parsing sets only the type and protocol name through the base init,
 * and both lazy hooks do nothing.
 */
package com.zenvonor.x3.shared.tomcat.valve.ntlm;

public class CNtlmMessageType1 extends CNtlmMessage
{

	public CNtlmMessageType1(String rawMessage)
	{
		super(rawMessage);
	}

	public CNtlmMessageType1()
	{
	}

	protected void init()
	{
		super.init();
	}

	protected void createDecodedMessage()
	{
	}

	protected void createRawMessage()
	{

	}
}
