package com.zenvonor.x3.runtime.bundle.webservices;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CGeneratorLog {
	
	private StringBuilder pLog;

	/**
	 * DDD is the day of the year and hh the 12-hour clock with no AM/PM marker, so 14:05 and 02:05
	 * print alike; for example "032-02:05:09.123 ".
	 */
	private static final String PREFIX_PATTERN = "DDD-hh:mm:ss.SSS ";

	/**
	 * Constructor CGeneratorLog.
	 * @param aParentClass Class<?>
	 */
	CGeneratorLog(Class<?> aParentClass) {
		init(aParentClass);
	}

	/**
	 * Method init.
	 * @param aParentClass Class<?>
	 */
	private void init(Class<?> aParentClass) {
		pLog = new StringBuilder();
		// The buffer opens with the class name with no leading newline; each later entry starts on
		// its own line.
		pLog.append(aParentClass.getSimpleName());
	}

	/**
	 * Method time2StringFormated converts a time expressed in milliseconds in a string.
	 * @param aTime long
	 * @param aPattern String
	 * @return String
	 */
	private static String time2StringFormated(long aTime, String aPattern) {
		Date wDateNow = new Date(aTime);
		// A new formatter is built on every call, so no SimpleDateFormat instance is shared
		// between threads.
		SimpleDateFormat wDateFormater = new SimpleDateFormat(aPattern);
		return wDateFormater.format(wDateNow);
	}

	/**
	 * Method getTimeStringFormated converts current time to a string.
	 * @param aFormat String
	 * @return String
	 */
	private static String getTimeStringFormated(String aFormat) {
		return time2StringFormated(System.currentTimeMillis(), aFormat);
	}

	/**
	 * Method log.
	 * @param aLine String
	 */
	void log(String aLine) {
		pLog.append('\n');
		pLog.append(getTimeStringFormated(PREFIX_PATTERN));
		pLog.append(aLine);
	}

	/**
	 * Method log.
	 * @param aFormat String
	 * @param aArgs Object...
	 */
	void log(String aFormat, Object... aArgs) {
		pLog.append('\n');
		pLog.append(getTimeStringFormated(PREFIX_PATTERN));
		// A line containing % must go through the single-argument log, since format would read it
		// as a conversion.
		pLog.append(String.format(aFormat, aArgs));
	}

	/**
	 * Method toString.
	 * @return String
	 */
	@Override
	public String toString() {
		return pLog.toString();
	}

}
