/*
 * Formats the current system time with DATE_PATTERN through one shared static SimpleDateFormat.
 * getDate goes from milliseconds to Date to the formatted string. In the code shown,
 * CFileTempUtilities.buildFileName uses it for part of each temp file name.
 */
package com.zenvonor.x3.runtime.bundle.mailclient;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * CFileTempDate
 *
 */
public class CFileTempDate
{
	private static final String DATE_PATTERN = "aaaa_MM_dd_HH_mm_ss_SSS" ;
	private static final SimpleDateFormat sDateFormater = new SimpleDateFormat(DATE_PATTERN);
	
	/**
	 * date2StringFormated
	 */
	private static String date2StringFormated(Date aDate)
	{
		return sDateFormater.format(aDate) ;
	}
	
	/**
	 * getDate
	 * @return the current time formatted with DATE_PATTERN
	 */
	static String getDate()
	{
		return time2StringFormated(System.currentTimeMillis()) ;
	}
	
	/**
	 * time2StringFormated
	 */
	private static String time2StringFormated(long aTime)
	{
		return date2StringFormated(new Date(aTime)) ;
	}
}
