package com.zenvonor.x3.shared.bundles;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Time stamps written "SSAAMMJJhhmmss" (century, year, month, day, hour, minute, second), the form
 * the stub generator receives from X3.
 */
public class CTimeStamp {

	public static final String FORMAT_STAMP = "yyyyMMddHHmmss";

	/**
	 * Converts a stamp "SSAAMMJJhhmmss" into milliseconds since the epoch (local time). A stamp that
	 * does not parse gives the current time.
	 */
	public static long timeStampToMillisecs(String aStampSSAAMMJJhhmmss) {
		if (aStampSSAAMMJJhhmmss != null) {
			SimpleDateFormat wFormat = new SimpleDateFormat(FORMAT_STAMP);
			// Not lenient, so out-of-range fields such as month 13 fail instead of rolling over,
			// and the current time is returned.
			wFormat.setLenient(false);
			try {
				// Trimmed so surrounding spaces do not make the parse fail.
				return wFormat.parse(aStampSSAAMMJJhhmmss.trim()).getTime();
			} catch (ParseException e) {
				// falls through to the current time
			}
		}
		return System.currentTimeMillis();
	}
}
