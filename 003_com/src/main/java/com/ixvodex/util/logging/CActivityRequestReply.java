/*
 * Carries the outcome of one request: either the kept records together with the count of lines
 * parsed, or the error, with an empty list and a count of 0. isOk tests only whether an error is
 * set.
 */
package com.ixvodex.util.logging;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of a request on an activity log: the records found, oldest first, or the error that
 * stopped the search.
 */
public class CActivityRequestReply {

	private final Throwable pError;
	private final CActivityRequestFilter pFilter;
	private final int pNbReadRecords;
	private final List<CActivityRequestRecord> pRecords;

	CActivityRequestReply(CActivityRequestFilter aFilter, List<CActivityRequestRecord> aRecords, int aNbReadRecords) {
		pFilter = aFilter;
		pRecords = aRecords;
		pNbReadRecords = aNbReadRecords;
		pError = null;
	}

	CActivityRequestReply(CActivityRequestFilter aFilter, Throwable aError) {
		pFilter = aFilter;
		// An error reply still gets an empty list, so getLogRecords never returns null.
		pRecords = new ArrayList<CActivityRequestRecord>();
		pNbReadRecords = 0;
		pError = aError;
	}

	public Throwable getError() {
		return pError;
	}

	public List<CActivityRequestRecord> getLogRecords() {
		return pRecords;
	}

	public boolean isOk() {
		return pError == null;
	}

	public String toStringDescr() {
		StringBuilder wSB = new StringBuilder(128);
		wSB.append("Filter: ").append(pFilter).append(" Ok=[").append(isOk()).append(']');
		// Counts are shown only for a successful reply, and the error only for a failed one.
		if (isOk())
			wSB.append(" NbReadRecords=[").append(pNbReadRecords).append("] NbRecords=[").append(pRecords.size()).append(']');
		else
			wSB.append(" Error=[").append(pError).append(']');
		return wSB.toString();
	}
}
