package com.ixvodex.x3.comm.util;

import com.ixvodex.util.reply.CReply;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

/**
 * Reply of a request sent to an X3 engine service (file transfer, adxwhat): a status, messages and
 * the raw bytes the server returned. A failed request keeps its exception: {@link #getWhy()} then
 * gives the {@link CCommException} why (2 = the connection could not be opened).
 */
public class CCommReply extends CReply {

	private byte[] pValue = null;

	public CCommReply() {
		// A new reply starts as OK.
		super(OK);
	}

	public CCommReply(Throwable aThrowable) {
		super(aThrowable);
	}

	/** @return the raw bytes of the reply, null if none */
	public byte[] getValue() {
		return pValue;
	}

	/** @return the reply bytes read as UTF-8 text, null if none */
	public String getStrValue() {
		// Always UTF-8, whatever the platform charset.
		return (pValue == null) ? null : new String(pValue, StandardCharsets.UTF_8);
	}

	/**
	 * @return the reply bytes read in the given encoding, null if none
	 * @throws CCommException when the encoding is not supported
	 */
	public String getStrValue(String aEncoding) throws CCommException {
		if (pValue == null) {
			return null;
		}
		try {
			// An encoding name unknown to Java becomes a protocol CCommException.
			return new String(pValue, aEncoding);
		} catch (UnsupportedEncodingException e) {
			throw new CCommException(CCommException.WHY_PROTOCOL, CCommException.CAUSE_NONE, "Unsupported encoding " + aEncoding, e);
		}
	}

	/** @return the why of the exception that failed the request, 0 if none */
	public int getWhy() {
		// Also 0 when the failure is not a CCommException.
		return (getThrowable() instanceof CCommException) ? ((CCommException) getThrowable()).getWhy() : 0;
	}

	/** @return the text of the exception that failed the request, null if none */
	public String getWhyString() {
		return (getThrowable() == null) ? null : getThrowable().getMessage();
	}

	public void setValue(byte[] aValue) {
		// The array is kept as given, not copied.
		pValue = aValue;
	}
}
