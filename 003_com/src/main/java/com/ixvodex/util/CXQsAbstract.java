package com.ixvodex.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Query string ("key=value&key2=value2") parsed into pairs; subclasses choose how the pairs are
 * kept (list or map, one or several values per key). Keys and values are URL-decoded (UTF-8) when
 * parsed and encoded again by toString.
 */
public abstract class CXQsAbstract<ClassKey, ClassValue> {

	/** Case option of parse: the text is set in lower case. */
	public static final char CASE_LOWER = '-';
	/** Case option of parse: the text is set in upper case. */
	public static final char CASE_UPPER = '+';
	/** Case option of parse: the text is kept as it is. */
	public static final char CASE_UNCHANGED = ' ';

	/**
	 * Every JVM supports UTF-8, so the IllegalStateException below is not expected.
	 */
	private static final String ENCODING = "UTF-8";

	private static String applyCase(String aStr, char aCase) {
		if (aCase == CASE_LOWER)
			return aStr.toLowerCase();
		if (aCase == CASE_UPPER)
			return aStr.toUpperCase();
		return aStr;
	}

	protected static String decodeQs(String aStr) {
		try {
			// '+' becomes a space. A bad '%' escape throws IllegalArgumentException, which parse
			// lets through.
			return URLDecoder.decode(aStr, ENCODING);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return aStr URL-encoded in UTF-8, "" for null.
	 */
	protected static String encodeQs(String aStr) {
		if (aStr == null)
			return "";
		try {
			// A space is encoded as '+', so "a b" gives "a+b".
			return URLEncoder.encode(aStr, ENCODING);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public abstract Map.Entry<ClassKey, ClassValue>[] getEntries();

	public abstract ClassValue getValue(ClassKey aKey);

	/**
	 * Parses aStr, keys and values kept as they are.
	 */
	protected CXQsAbstract<ClassKey, ClassValue> parse(String aStr) {
		return parse(aStr, CASE_UNCHANGED, CASE_UNCHANGED);
	}

	/**
	 * Parses aStr: the pairs are separated by '&', the key from the value by the first '='; a pair
	 * without '=' is a key with an empty value; empty pairs are skipped.
	 * @param aKeyCase CASE_LOWER, CASE_UPPER or CASE_UNCHANGED for the keys.
	 * @param aValueCase the same for the values.
	 */
	protected CXQsAbstract<ClassKey, ClassValue> parse(String aStr, char aKeyCase, char aValueCase) {
		// parseInit runs first, so even a null string clears the earlier pairs.
		parseInit();
		if (aStr == null)
			return this;
		// Only one leading '?' is dropped.
		if (aStr.startsWith("?"))
			aStr = aStr.substring(1);
		// The split runs on the raw text. An encoded "%26" or "%3D" therefore stays inside its key
		// or value. For example, "a=1&&b" gives "a"="1" and "b"="", and the empty pair is skipped.
		for (String wPair : aStr.split("&")) {
			if (wPair.isEmpty())
				continue;
			int wPos = wPair.indexOf('=');
			String wKey = (wPos == -1) ? wPair : wPair.substring(0, wPos);
			// Only the first '=' separates, so "k=a=b" gives key "k" and value "a=b".
			String wValue = (wPos == -1) ? "" : wPair.substring(wPos + 1);
			// The case is applied after decoding, in the default locale.
			parseAdd(applyCase(decodeQs(wKey), aKeyCase), applyCase(decodeQs(wValue), aValueCase));
		}
		return this;
	}

	protected abstract void parseAdd(String aKey, String aValue);

	protected abstract void parseInit();

	@Override
	public String toString() {
		return toStringBuilder(new StringBuilder()).toString();
	}

	public abstract StringBuilder toStringBuilder(StringBuilder aSB);
}
