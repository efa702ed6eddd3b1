package com.ixvodex.util.logging;

import java.util.logging.Level;

/**
 * Helpers of the activity logs.
 */
public class CActivityUtils {

	/**
	 * @return the java.util.logging level named aLevel ("INFO", "warning", "800", ...), null for
	 *         an empty or unknown name.
	 */
	public static Level levelToLevel(String aLevel) {
		// A null or blank name gives null, which the filter reads as "all levels".
		if (aLevel == null || aLevel.trim().isEmpty())
			return null;
		try {
			// Upper-cased because Level.parse matches names exactly. A number is also accepted by
			// Level.parse.
			return Level.parse(aLevel.trim().toUpperCase());
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * @return aText with '\', tab, CR and LF written as \\, \t, \r and \n, so it fits on one
	 *         field of one line.
	 */
	static String escape(String aText) {
		// null is written as "", so unescape cannot tell null from an empty text.
		if (aText == null)
			return "";
		StringBuilder wSB = new StringBuilder(aText.length() + 16);
		for (char wChar : aText.toCharArray()) {
			switch (wChar) {
			case '\\': wSB.append("\\\\"); break;
			case '\t': wSB.append("\\t"); break;
			case '\n': wSB.append("\\n"); break;
			case '\r': wSB.append("\\r"); break;
			default: wSB.append(wChar);
			}
		}
		return wSB.toString();
	}

	/**
	 * Reverse of escape.
	 */
	static String unescape(String aText) {
		StringBuilder wSB = new StringBuilder(aText.length());
		for (int wI = 0; wI < aText.length(); wI++) {
			char wChar = aText.charAt(wI);
			// A lone '\' at the end is kept. "\\" gives '\', and any other escaped character gives
			// itself.
			if (wChar == '\\' && wI + 1 < aText.length()) {
				char wNext = aText.charAt(++wI);
				switch (wNext) {
				case 't': wSB.append('\t'); break;
				case 'n': wSB.append('\n'); break;
				case 'r': wSB.append('\r'); break;
				default: wSB.append(wNext);
				}
			} else {
				wSB.append(wChar);
			}
		}
		return wSB.toString();
	}
}
