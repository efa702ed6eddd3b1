package com.ixvodex.util.rsrc;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Reads a whole text stream. A byte-order mark at its start gives the encoding (UTF-8, UTF-16 or
 * UTF-32, big or little endian) and is not part of the content; without BOM the given encoding is
 * used, else the default charset, else the JVM default.
 */
public class CXRsrcTextUnicodeReader implements IUnicodeEncoding {

	private static final byte[] BOM_UTF_8 = { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF };
	private static final byte[] BOM_UTF_16BE = { (byte) 0xFE, (byte) 0xFF };
	private static final byte[] BOM_UTF_16LE = { (byte) 0xFF, (byte) 0xFE };
	private static final byte[] BOM_UTF_32BE = { 0, 0, (byte) 0xFE, (byte) 0xFF };
	private static final byte[] BOM_UTF_32LE = { (byte) 0xFF, (byte) 0xFE, 0, 0 };

	/**
	 * @return the bytes of the BOM of aEncoding, none for an encoding without BOM.
	 */
	public static byte[] bomBytes(String aEncoding) {
		// The name is matched upper-cased; any other name, or null, gives an empty array, so
		// bomSize is 0.
		String wEnc = (aEncoding == null) ? "" : aEncoding.toUpperCase();
		switch (wEnc) {
		case ENCODING_UTF_8:
			// A clone, so callers cannot change the shared constants.
			return BOM_UTF_8.clone();
		case ENCODING_UTF_16BE:
			return BOM_UTF_16BE.clone();
		case ENCODING_UTF_16LE:
			return BOM_UTF_16LE.clone();
		case ENCODING_UTF_32BE:
			return BOM_UTF_32BE.clone();
		case ENCODING_UTF_32LE:
			return BOM_UTF_32LE.clone();
		default:
			return new byte[0];
		}
	}

	/**
	 * @return the encoding named by the BOM at the start of the aLen first bytes of aData, null
	 *         without BOM. UTF-32LE is tested before UTF-16LE, whose BOM starts it.
	 */
	public static String bomEncoding(byte[] aData, int aLen) {
		if (startsWith(aData, aLen, BOM_UTF_32LE))
			return ENCODING_UTF_32LE;
		if (startsWith(aData, aLen, BOM_UTF_32BE))
			return ENCODING_UTF_32BE;
		if (startsWith(aData, aLen, BOM_UTF_8))
			return ENCODING_UTF_8;
		if (startsWith(aData, aLen, BOM_UTF_16LE))
			return ENCODING_UTF_16LE;
		if (startsWith(aData, aLen, BOM_UTF_16BE))
			return ENCODING_UTF_16BE;
		return null;
	}

	public static int bomSize(String aEncoding) {
		return bomBytes(aEncoding).length;
	}

	/**
	 * Reads and closes aIn.
	 * @param aEncoding declared encoding, may be null.
	 * @param aDefCharset charset used when there is neither BOM nor declared encoding, may be null.
	 */
	public static CXRsrcTextReadInfo readAll(InputStream aIn, String aEncoding, Charset aDefCharset) throws IOException {
		byte[] wData;
		try {
			// The whole stream is held in memory. The stream is closed even when the read fails.
			wData = aIn.readAllBytes();
		} finally {
			aIn.close();
		}
		String wBomEnc = bomEncoding(wData, wData.length);
		String wEncoding;
		int wOffset = 0;
		if (wBomEnc != null) {
			wEncoding = wBomEnc;
			// The BOM bytes are skipped, so the content does not start with U+FEFF.
			wOffset = bomSize(wBomEnc);
		} else if (aEncoding != null && !aEncoding.isEmpty()) {
			// The declared name is used as given. Charset.forName throws a runtime exception for
			// an illegal or unsupported name.
			wEncoding = aEncoding;
		} else if (aDefCharset != null) {
			wEncoding = aDefCharset.name();
		} else {
			wEncoding = Charset.defaultCharset().name();
		}
		// An empty stream has no BOM and decodes to "".
		String wContent = new String(wData, wOffset, wData.length - wOffset, Charset.forName(wEncoding));
		return new CXRsrcTextReadInfo(wContent, wEncoding, wBomEnc != null);
	}

	private static boolean startsWith(byte[] aData, int aLen, byte[] aBom) {
		// Data shorter than the BOM never matches. Only the first aLen bytes are considered.
		if (aLen < aBom.length)
			return false;
		for (int wI = 0; wI < aBom.length; wI++) {
			if (aData[wI] != aBom[wI])
				return false;
		}
		return true;
	}
}
