/*
 * Holds one parsed line of a basic log, and parse turns a tab-separated line from CBasicFormatter
 * back into such a record. Fields are unescaped on the way in. A line that does not fit the format
 * gives null rather than an exception, so a reader can skip it.
 */
package com.ixvodex.util.logging;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;

/**
 * One record read back from a basic activity log.
 */
public class CActivityRequestRecord {

	/**
	 * @return the record written on aLine by the basic format, null when the line is not one.
	 */
	static CActivityRequestRecord parse(String aLine) {
		// A limit of -1 keeps trailing empty fields. Without it, "1234\tINFO\tp.C\trun\tok\t"
		// would lose its empty sixth field.
		String[] wFields = aLine.split("\t", -1);
		// Blank lines and lines in another format, with fewer than five fields, are not records.
		if (wFields.length < 5)
			return null;
		try {
			long wMillis = Long.parseLong(wFields[0]);
			Level wLevel = Level.parse(wFields[1]);
			return new CActivityRequestRecord(wMillis, wLevel, CActivityUtils.unescape(wFields[2]), CActivityUtils.unescape(wFields[3]),
					CActivityUtils.unescape(wFields[4]), (wFields.length > 5) ? CActivityUtils.unescape(wFields[5]) : "");
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private final Level pLevel;
	private final String pMessage;
	private final String pMethod;
	private final long pMillis;
	private final String pSourceClass;
	private final String pThrown;

	public CActivityRequestRecord(long aMillis, Level aLevel, String aSourceClass, String aMethod, String aMessage, String aThrown) {
		pMillis = aMillis;
		pLevel = aLevel;
		pSourceClass = aSourceClass;
		pMethod = aMethod;
		pMessage = aMessage;
		pThrown = aThrown;
	}

	public Level getLevel() {
		return pLevel;
	}

	public String getMessage() {
		return pMessage;
	}

	public String getMethod() {
		return pMethod;
	}

	public long getMillis() {
		return pMillis;
	}

	public String getSourceClass() {
		return pSourceClass;
	}

	public String getThrown() {
		return pThrown;
	}

	public String toStringDescr() {
		StringBuilder wSB = new StringBuilder(128);
		// Formats the time in the JVM's default time zone, with a new formatter for each call.
		wSB.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(pMillis)));
		wSB.append(" [").append(pLevel.getName()).append("] ").append(pSourceClass).append('.').append(pMethod).append(": ").append(pMessage);
		if (!pThrown.isEmpty())
			wSB.append(" - ").append(pThrown);
		return wSB.toString();
	}
}
