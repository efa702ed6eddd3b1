/*
 * A contract only: every call names a client by the int id given to newHttpClient, and each
 * request method returns an X3HttpResponse.
 */
package com.zenvonor.x3.bridge.sdk.rs;

import com.zenvonor.x3.bridge.sdk.httpclient.X3HttpResponse;

/**
 * Remote service of the SDK: HTTP clients of the runtime (proxy and NTLM aware); each client is addressed by the id the client gives to newHttpClient.
 */
public interface IX3RemoteServiceHttpClient {

	/**
	 * Creates the client that later calls with this id will address.
	 */
	public void newHttpClient(int aHttpClientId) throws Exception;

	public X3HttpResponse get(int aHttpClientId, String aUrlString) throws Exception;

	public X3HttpResponse delete(int aHttpClientId, String aUrlString) throws Exception;

	/**
	 * Returns Object, so the type of a header's value is left to the implementation.
	 */
	public Object getHeaderParam(int aHttpClientId, String aName) throws Exception;

	public boolean isChunkedMode(int aHttpClientId) throws Exception;

	/**
	 * The four post overloads differ in whether the body is bytes or text, and in whether a
	 * content type and an encoding are given.
	 */
	public X3HttpResponse post(int aHttpClientId, String aUrlString, byte[] aData, String aContentType) throws Exception;

	public X3HttpResponse post(int aHttpClientId, String aUrlString, byte[] aData) throws Exception;

	public X3HttpResponse post(int aHttpClientId, String aUrlString, String aData) throws Exception;

	public X3HttpResponse post(int aHttpClientId, String aUrlString, String aData, String aContentType, String aContentEncoding) throws Exception;

	public X3HttpResponse put(int aHttpClientId, String aUrlString, String aData) throws Exception;

	public X3HttpResponse put(int aHttpClientId, String aUrlString, String aData, String aContentType) throws Exception;

	public X3HttpResponse put(int aHttpClientId, String aUrlString, String aData, String aContentType, String aContentEncoding) throws Exception;

	/**
	 * The only put that takes a byte body, and it requires a content type.
	 */
	public X3HttpResponse put(int aHttpClientId, String aUrlString, byte[] aData, String aContentType) throws Exception;
}
