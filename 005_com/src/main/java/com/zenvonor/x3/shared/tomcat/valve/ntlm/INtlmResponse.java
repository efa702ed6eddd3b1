/*
 * Writes an NTLM message into the HTTP reply as a challenge header.
 */
package com.zenvonor.x3.shared.tomcat.valve.ntlm;

public interface INtlmResponse
{
	void setReponse(INtlmMessage aNtlmMessage);
}
