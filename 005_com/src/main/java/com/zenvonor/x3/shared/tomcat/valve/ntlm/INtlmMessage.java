/*
 * A handshake message: its numeric type and Base64 text, null when it has none.
 */
package com.zenvonor.x3.shared.tomcat.valve.ntlm;

public interface INtlmMessage
{
	public int getType();

	public String getRawMessage();
}
