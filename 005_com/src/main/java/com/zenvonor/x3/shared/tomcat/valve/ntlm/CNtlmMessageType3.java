/*
 * Client authenticate message that carries the identity. After the base init, parsing reads three
 * pairs of two-byte little-endian fields starting at byte 30 and slices the domain, user and host
 * strings out of the decoded buffer. The setters drop NUL characters, which turns two-byte text
 * holding ASCII into plain strings. The password fields are filled only through their setters.
 */
package com.zenvonor.x3.shared.tomcat.valve.ntlm;

public class CNtlmMessageType3 extends CNtlmMessage
{

	private String pUserName;

	/**
	 * hostname
	 */
	private String pHostName;

	/**
	 * domain
	 */
	private String pDomainName;

	private String pLmPassword;

	private String pNtPassword;

	public CNtlmMessageType3(String rawMessage)
	{
		super(rawMessage);
	}

	public CNtlmMessageType3()
	{
	}

	/**
	 * @return the pUserName
	 */
	public String getUserName()
	{
		return pUserName;
	}

	public void setUserName(String aUserName)
	{
		// A null argument throws NullPointerException, and replaceAll treats the pattern as a
		// regex that matches the NUL character.
		aUserName = aUserName.replaceAll("\0", "");
		pUserName = aUserName;
	}

	protected void init()
	{
		super.init();

		byte[] msg = getDecadeMessage();

		/*
		 * Domain String
		 */

		int off = 30;
		// Worked example: bytes 30 and 31 equal to 0x0C and 0x00 give length 12, and bytes 32 and
		// 33 equal to 0x40 and 0x00 give offset 64.
		int length = (msg[off + 1] & 0xFF) * 256 + (msg[off] & 0xFF);
		int offset = (msg[off + 3] & 0xFF) * 256 + (msg[off + 2] & 0xFF);

		// Uses the platform default charset; an offset plus length past the buffer end throws
		// IndexOutOfBoundsException, which reaches the exchange's catch.
		String domain = new String(msg, offset, length);
		setDomainName(domain);

		/*
		 * UserName String
		 */
		length = (msg[off + 9] & 0xFF) * 256 + (msg[off + 8] & 0xFF);
		offset = (msg[off + 11] & 0xFF) * 256 + (msg[off + 10] & 0xFF);

		String username = new String(msg, offset, length);

		setUserName(username);

		/*
		 * Host String
		 */
		length = (msg[off + 17] & 0xFF) * 256 + (msg[off + 16] & 0xFF);
		offset = (msg[off + 19] & 0xFF) * 256 + (msg[off + 18] & 0xFF);

		String host = new String(msg, offset, length);
		setHostName(host);
	}

	protected void createDecodedMessage()
	{
	}

	protected void createRawMessage()
	{
	}

	/**
	 * @param aDomainName
	 *            the pDomainName to set
	 */
	public void setDomainName(String aDomainName)
	{
		aDomainName = aDomainName.replaceAll("\0", "");
		pDomainName = aDomainName;
	}

	/**
	 * @return the pDomainName
	 */
	public String getDomainName()
	{
		return pDomainName;
	}

	/**
	 * @param aHostName
	 *            the pHostName to set
	 */
	public void setHostName(String aHostName)
	{
		aHostName = aHostName.replaceAll("\0", "");
		pHostName = aHostName;
	}

	/**
	 * @return the pHostName
	 */
	public String getHostName()
	{
		return pHostName;
	}

	/**
	 * @param pLmPassword
	 *            the pLmPassword to set
	 */
	public void setLmPassword(String pLmPassword)
	{
		this.pLmPassword = pLmPassword;
	}

	/**
	 * @return the pLmPassword
	 */
	public String gePLmPassword()
	{
		return pLmPassword;
	}

	/**
	 * @param pNtPassword
	 *            the pNtPassword to set
	 */
	public void setNtPassword(String pNtPassword)
	{
		this.pNtPassword = pNtPassword;
	}

	/**
	 * @return the pNtPassword
	 */
	public String getNtPassword()
	{
		return pNtPassword;
	}
}
