/*
 * Checked exception that the NTLM message creation methods declare; it keeps no message, code or
 * cause.
 */
package com.zenvonor.x3.shared.tomcat.valve.ntlm;

public class CNtlmException extends Exception
{
	private static final long serialVersionUID = 1L;

	public CNtlmException(int why)
	{
	}
}
