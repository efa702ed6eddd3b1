/*
 * Formats the current time with a fixed SimpleDateFormat pattern, for use in bean identifiers.
 */
package com.zenvonor.x3.runtime.bundle.sample;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CSimulationDate
{
	/**
	 * aa is the AM/PM marker and MMM the short month name, both from the default locale, e.g.
	 * "PM_Mar_05_14_07_09.123" in an English locale.
	 */
	static final String DATE_PATTERN = "aa_MMM_dd_HH_mm_ss.SSS";
	
	static String getDate()
	{
		return time2StringFormated(System.currentTimeMillis(),DATE_PATTERN);
	}
	
	private static String time2StringFormated(long aTime, String aPattern)
	{
		final java.util.Date wDateNow = new java.util.Date(aTime);
		final java.text.SimpleDateFormat wDateFormater = new java.text.SimpleDateFormat(aPattern);
		return wDateFormater.format(wDateNow);
	}

}
