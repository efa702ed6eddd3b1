/*
 * Declares a growable byte buffer that can be appended to, inserted into at an offset, deleted
 * from, and read back as bytes, hex text or a string, with optional charset names for string
 * conversion. It also describes itself through IDescriber and ITraceDescriber. Buffer positions
 * and lengths are long, while array slices use an int offset and length.
 */
package com.ixvodex.util;

import com.ixvodex.tracecli.ITraceDescriber;

public interface IBytesBuffer extends IDescriber, ITraceDescriber {
	long addByte(int xByte) throws Exception;
	long addBytes(byte xBytes[]) throws Exception;
	long addBytes(byte xBytes[], int xOffset, int xLen) throws Exception;
	long addBytes(String xString) throws Exception;
	long addBytes(String xString, String xCharsetName) throws Exception;

	void allocate(long xNbBytes) throws Exception;

	void close() throws Exception;
	long delete() throws Exception;
	long delete(long xFromOffset, long xLen) throws Exception;

	byte[] getBytes() throws Exception;
	String getHexa() throws Exception;
	long getLength();

	String getString() throws Exception;
	String getString(String xCharsetName) throws Exception;

	long insertByte(long xOffset, int xByte) throws Exception;
	long insertBytes(long xToPos, byte xBytes[]) throws Exception;
	long insertBytes(long xToPos, byte xBytes[], int xOffset, int xLen) throws Exception;
	long insertBytes(long xToPos, String xString) throws Exception;
	long insertBytes(long xToPos, String xString, String xCharsetName) throws Exception;

	boolean isEmpty();

	/** @return true if the buffer was read/write in UTF8 */
	boolean isUTF8();
}
