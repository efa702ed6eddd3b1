package com.zenvonor.x3.xdt.dltk.internal.launching;

import java.io.File;

/**
 * X3LIBPATH values: the environment holds a list of paths joined by the platform's path
 * separator, the X3 interpreter reads them separated by spaces, a path holding a space wrapped in
 * braces (the form the install type parses back).
 */
public final class X3LibpathUtils {

	private X3LibpathUtils() {
	}

	/** "a:b c" (on Unix) gives "a {b c}"; empty entries are dropped; null gives "". */
	public static String convertToX3LibPathFormat(String value) {
		StringBuilder builder = new StringBuilder();
		// Null input gives an empty value, not an exception.
		if (value == null) {
			return "";
		}
		// The separator is ":" on Unix and ";" on Windows: "C:\X3;;C:\Program Files\x" gives
		// "C:\X3 {C:\Program Files\x}".
		for (String path : value.split(File.pathSeparator)) {
			path = path.trim();
			// Entries are trimmed, so leading and trailing spaces of a path are lost.
			if (path.isEmpty()) {
				continue;
			}
			if (builder.length() > 0) {
				builder.append(' ');
			}
			// Only a space adds braces; other whitespace is left as is.
			if (path.indexOf(' ') >= 0) {
				builder.append('{').append(path).append('}');
			} else {
				builder.append(path);
			}
		}
		return builder.toString();
	}
}
