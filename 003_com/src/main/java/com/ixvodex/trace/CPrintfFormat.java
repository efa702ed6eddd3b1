package com.ixvodex.trace;

/**
 * Format in the printf way ("%s", "%d", ...: java.util.Formatter syntax) applied to arrays of
 * values.
 */
public class CPrintfFormat {

	private final String pFormat;

	public CPrintfFormat(String aFormat) {
		super();
		pFormat = aFormat;
	}

	/**
	 * @return the format filled with the values, in their order
	 */
	public String sprintf(Object[] aValues) {
		// Too few values, or a value that doesn't fit its conversion, throws an
		// IllegalFormatException; extra values are ignored.
		return String.format(pFormat, aValues);
	}
}
