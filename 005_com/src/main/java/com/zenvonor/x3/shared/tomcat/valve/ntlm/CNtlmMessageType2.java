/*
 * Server challenge message. When it is created empty, the first getRawMessage call builds the
 * binary message and stores both its bytes and its Base64 text.
 */
package com.zenvonor.x3.shared.tomcat.valve.ntlm;

import java.security.SecureRandom;
import java.util.Base64;

public class CNtlmMessageType2 extends CNtlmMessage
{

	public CNtlmMessageType2(String rawMessage)
	{
		super(rawMessage);
	}

	public CNtlmMessageType2()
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

		byte z = 0;

		// Offset 8 takes getType(), so setType(2) must run before the first getRawMessage call, as
		// createNtlmMessageType2 does.
		byte[] msg1 = { (byte) 'N', (byte) 'T', (byte) 'L', (byte) 'M', (byte) 'S', (byte) 'S', (byte) 'P', z, (byte)getType(), z, z, z, z, z, z, z, 40, z, z, z, 1, -126, z, z, 2, 2,
				2, 2, 2, 2, 2, 2, z, z, z, z, z, z, z, z };

		// Eight SecureRandom bytes overwrite offsets 24 to 31 of the template, so each generated
		// reply carries a fresh challenge.
		byte[] challenge = new byte[8];
		new SecureRandom().nextBytes(challenge);
		System.arraycopy(challenge, 0, msg1, 24, challenge.length);

		setDecadeMessage(msg1);

		setRawMessage(Base64.getEncoder().encodeToString(msg1));
	}
}
