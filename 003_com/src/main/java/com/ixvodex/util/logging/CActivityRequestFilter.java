package com.ixvodex.util.logging;

import java.util.logging.Level;

/**
 * What a request keeps of the log records: a minimum level, a method name, and a maximum number
 * of records (the most recent ones).
 */
public class CActivityRequestFilter {

	private final Level pLevel;
	private final int pMaxRecords;
	private final String pMethod;

	/**
	 * @param aLevel minimum level, null for all.
	 * @param aMethod source method name, null for all.
	 * @param aMaxRecords maximum number of records, 0 or less for all.
	 */
	public CActivityRequestFilter(Level aLevel, String aMethod, int aMaxRecords) {
		pLevel = aLevel;
		pMethod = aMethod;
		pMaxRecords = aMaxRecords;
	}

	public boolean accept(CActivityRequestRecord aRecord) {
		// Levels compare by intValue, so a custom level is ranked by its number, and a record at
		// exactly pLevel is kept.
		if (pLevel != null && aRecord.getLevel().intValue() < pLevel.intValue())
			return false;
		// The method name must match exactly, case included.
		return (pMethod == null) || pMethod.equals(aRecord.getMethod());
	}

	public Level getLevel() {
		return pLevel;
	}

	public int getMaxRecords() {
		return pMaxRecords;
	}

	public String getMethod() {
		return pMethod;
	}

	@Override
	public String toString() {
		return "Level=[" + ((pLevel == null) ? "all" : pLevel.getName()) + "] Method=[" + ((pMethod == null) ? "all" : pMethod) + "] MaxRecords=["
				+ pMaxRecords + "]";
	}
}
