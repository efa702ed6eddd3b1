/*
 * Message store and factory used by an exchange. It builds messages from a header value or a type
 * number, answers a type 1 with a type 2, and exposes the identity fields of the type 3.
 */
package com.zenvonor.x3.shared.tomcat.valve.ntlm;

public interface INtlmCollectionMessages

{
	public INtlmMessage getNtlmMessage(int aType);

	public String getUserName();

	public String getDomainName();

	public String getHostName();

	public INtlmMessage createMessage(int aType) throws CNtlmException;

	public INtlmMessage getLastMessage();

	INtlmMessage createMessage(int aType, INtlmMessage aNtlmMessage) throws CNtlmException;

	INtlmMessage createMessage(String aNtlmMessage) throws CNtlmException;
}
