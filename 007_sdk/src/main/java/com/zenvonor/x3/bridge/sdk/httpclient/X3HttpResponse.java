/*
 * A serializable bean of response fields, each with its own accessor pair, with no logic or
 * checks. It holds only what its setters stored.
 */
package com.zenvonor.x3.bridge.sdk.httpclient;

import java.io.Serializable;

/**
 * The response of a request sent through the SDK remote HTTP client service: a copy of the
 * runtime's response that can cross the remote-service boundary.
 */
public class X3HttpResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private String pContentEncoding;
	/**
	 * Stays 0 when it is never set, the same as a zero length.
	 */
	private long pContentLength;
	private String pContentType;
	/**
	 * pIsBinary and pIsText are separate flags; nothing keeps them exclusive.
	 */
	private boolean pIsBinary;
	private boolean pIsChunked;
	/**
	 * Stored as given, not worked out from pStatusCode, so the two can disagree.
	 */
	private boolean pIsOk;
	private boolean pIsText;
	private String pLocale;
	private String pReasonPhrase;
	/**
	 * Stays 0 when it is never set, which is no real status.
	 */
	private int pStatusCode;
	/**
	 * The body exists only as text; there is no field for bytes.
	 */
	private String pText;

	public String getContentEncoding() { return pContentEncoding; }
	public void setContentEncoding(String aContentEncoding) { pContentEncoding = aContentEncoding; }
	public long getContentLength() { return pContentLength; }
	public void setContentLength(long aContentLength) { pContentLength = aContentLength; }
	public String getContentType() { return pContentType; }
	public void setContentType(String aContentType) { pContentType = aContentType; }
	public boolean isBinary() { return pIsBinary; }
	/**
	 * The setters keep the Is prefix (setIsBinary) while the getters drop it, so JavaBeans tools
	 * that pair isBinary with setBinary see these as read-only properties.
	 */
	public void setIsBinary(boolean aIsBinary) { pIsBinary = aIsBinary; }
	public boolean isChunked() { return pIsChunked; }
	public void setIsChunked(boolean aIsChunked) { pIsChunked = aIsChunked; }
	public boolean isOk() { return pIsOk; }
	public void setIsOk(boolean aIsOk) { pIsOk = aIsOk; }
	public boolean isText() { return pIsText; }
	public void setIsText(boolean aIsText) { pIsText = aIsText; }
	public String getLocale() { return pLocale; }
	public void setLocale(String aLocale) { pLocale = aLocale; }
	public String getReasonPhrase() { return pReasonPhrase; }
	public void setReasonPhrase(String aReasonPhrase) { pReasonPhrase = aReasonPhrase; }
	public int getStatusCode() { return pStatusCode; }
	public void setStatusCode(int aStatusCode) { pStatusCode = aStatusCode; }
	public String getText() { return pText; }
	public void setText(String aText) { pText = aText; }
}
