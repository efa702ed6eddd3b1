/*
 * Reads the Authorization header and its Base64 payload from an HTTP request.
 */
package com.zenvonor.x3.shared.tomcat.valve.ntlm;

public interface INtlmRequest
{
	public String getAuthentication();

	public String getRawMessage();
}
