/*
 * Reads the basic-format files back and answers requests with the records a CActivityRequestFilter
 * keeps. getLogRecords expands the file pattern for each generation from pFileCount-1 down to 0
 * and skips files that do not exist. It parses every line, counts the records parsed, keeps the
 * ones the filter accepts, and then trims the list to the most recent maximum. close only sets a
 * flag, after which every request gets an error reply.
 */
package com.ixvodex.util.logging;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads back the files of a basic activity logger (CActivityLoggerBasic): the generations of the
 * file pattern are read from the oldest to the newest (generation 0).
 */
public class CActivityRequesterBasic implements IActivityRequester {

	public static IActivityRequester newRequester(ITracer aTracer, String aLoggerName, String aFilePathPattern, int aFileCount) {
		return new CActivityRequesterBasic(aTracer, aLoggerName, aFilePathPattern, aFileCount);
	}

	private boolean pClosed = false;
	private final int pFileCount;
	private final String pFilePathPattern;
	private final String pLoggerName;
	private final ITracer pTracer;

	protected CActivityRequesterBasic(ITracer aTracer, String aLoggerName, String aFilePathPattern, int aFileCount) {
		// A null tracer is replaced by the shared null tracer, so pTracer is never null.
		pTracer = (aTracer == null) ? CTracerNull.getInstance() : aTracer;
		pLoggerName = aLoggerName;
		pFilePathPattern = aFilePathPattern;
		pFileCount = aFileCount;
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		return aSB.append(getClass().getSimpleName()).append(" LoggerName=[").append(pLoggerName).append("] FilePathPattern=[")
				.append(pFilePathPattern).append("] FileCount=[").append(pFileCount).append(']');
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr("LoggerName", new String[] { pLoggerName });
		aTB.appendDescr("FilePathPattern", new String[] { pFilePathPattern });
		aTB.appendDescr("FileCount", new String[] { String.valueOf(pFileCount) });
		return aTB;
	}

	@Override
	public void close() {
		// No file is held between requests, so closing only has to block later requests.
		pClosed = true;
	}

	/**
	 * @return the file of the generation aGeneration: "%g" is the generation, "%u" 0, "%t" the
	 *         temporary directory, "%h" the user home, "%%" a '%'. As FileHandler does, a pattern
	 *         without "%g" gets ".generation" at its end when there are several files.
	 */
	File getFile(int aGeneration) {
		// Expands the pattern tokens. For "logs/act%g.log" and generation 2 this gives
		// "logs/act2.log". A '%' at the very end is copied as it stands, and "%%" or an unknown
		// token gives the character after the '%'.
		StringBuilder wSB = new StringBuilder();
		String wPattern = pFilePathPattern;
		for (int wI = 0; wI < wPattern.length(); wI++) {
			char wChar = wPattern.charAt(wI);
			if (wChar == '%' && wI + 1 < wPattern.length()) {
				char wNext = wPattern.charAt(++wI);
				switch (wNext) {
				case 'g': wSB.append(aGeneration); break;
				case 'u': wSB.append(0); break;
				case 't': wSB.append(System.getProperty("java.io.tmpdir")); break;
				case 'h': wSB.append(System.getProperty("user.home")); break;
				default: wSB.append(wNext);
				}
			} else {
				wSB.append(wChar);
			}
		}
		// For "logs/act.log" with 3 files, generation 1 becomes "logs/act.log.1", while a single
		// file keeps the bare name.
		if (pFileCount > 1 && wPattern.indexOf("%g") == -1)
			wSB.append('.').append(aGeneration);
		return new File(wSB.toString());
	}

	@Override
	public int getLengthOfDescr() {
		return toStringDescr().length();
	}

	@Override
	public CActivityRequestReply getLogLevelRecords(String aLevel, int aRecords) {
		// An unknown level name gives null, so the filter then keeps every level.
		return getLogRecords(new CActivityRequestFilter(CActivityUtils.levelToLevel(aLevel), null, aRecords));
	}

	@Override
	public CActivityRequestReply getLogMethodRecords(String aMethod, int aRecords) {
		return getLogRecords(new CActivityRequestFilter(null, aMethod, aRecords));
	}

	/**
	 * @return the most recent records kept by aFilter, oldest first.
	 */
	@Override
	public CActivityRequestReply getLogRecords(CActivityRequestFilter aFilter) {
		// A closed requester answers with an error reply instead of throwing.
		if (pClosed)
			return new CActivityRequestReply(aFilter, new IllegalStateException("Requester closed"));
		List<CActivityRequestRecord> wRecords = new ArrayList<CActivityRequestRecord>();
		int wNbRead = 0;
		try {
			// Goes from the highest generation down to 0, the newest, so records are added oldest
			// first.
			for (int wGen = pFileCount - 1; wGen >= 0; wGen--) {
				File wFile = getFile(wGen);
				// Generations that were never written are skipped, so fewer files than pFileCount
				// is not an error.
				if (!wFile.isFile())
					continue;
				// Each file is read whole into memory as UTF-8. Undecodable bytes raise an
				// IOException, which ends the request with an error reply.
				for (String wLine : Files.readAllLines(wFile.toPath(), StandardCharsets.UTF_8)) {
					CActivityRequestRecord wRecord = CActivityRequestRecord.parse(wLine);
					if (wRecord == null)
						continue;
					// Counts every parsed record before filtering, so NbReadRecords is never below
					// the number of records kept.
					wNbRead++;
					if (aFilter.accept(wRecord))
						wRecords.add(wRecord);
				}
			}
		} catch (IOException e) {
			return new CActivityRequestReply(aFilter, e);
		}
		int wMax = aFilter.getMaxRecords();
		// Keeps the last wMax records: with 10 accepted and a maximum of 3, items 7 to 9 are
		// copied into a new list rather than kept as a subList view.
		if (wMax > 0 && wRecords.size() > wMax)
			wRecords = new ArrayList<CActivityRequestRecord>(wRecords.subList(wRecords.size() - wMax, wRecords.size()));
		return new CActivityRequestReply(aFilter, wRecords, wNbRead);
	}

	@Override
	public CActivityRequestReply getLogRecords(int aRecords) {
		// No level or method restriction, only the record limit.
		return getLogRecords(new CActivityRequestFilter(null, null, aRecords));
	}

	public ITracer getTracer() {
		return pTracer;
	}

	@Override
	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(128)).toString();
	}
}
