package com.ixvodex.x3.comm.protocol;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * An X3 BLOB value: a byte array. Built from text, the bytes are its UTF-8 encoding.
 */
public class CBlob {

	private final byte[] pBytes;

	public CBlob(byte[] aBytes) {
		// Null becomes an empty array, so size() is 0 and toString() gives an empty text. The
		// given array is held, not copied.
		pBytes = (aBytes == null) ? new byte[0] : aBytes;
	}

	public CBlob(String aText) {
		this(aText == null ? null : aText.getBytes(StandardCharsets.UTF_8));
	}

	public byte[] getBytes() {
		return pBytes;
	}

	public int size() {
		return pBytes.length;
	}

	@Override
	public boolean equals(Object aObj) {
		// Compares byte content, matching hashCode.
		return (aObj instanceof CBlob) && Arrays.equals(pBytes, ((CBlob) aObj).pBytes);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(pBytes);
	}

	@Override
	public String toString() {
		return new String(pBytes, StandardCharsets.UTF_8);
	}
}
