/*
 * Collects report entries in a list, in call order, and renders them in toText as lines of "LEVEL
 * source : text". Every add method goes through one synchronized add, so entries from several
 * threads share one order and toText sees a consistent list. Errors keep the exception text in the
 * report and, when a tracer was given, also pass the throwable to it. The open flag is only stored
 * and reported; adding entries does not depend on it.
 */
package com.zenvonor.x3.shared.bundles;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;

import java.util.ArrayList;
import java.util.List;

/**
 * Report of one tool call (e.g. an X3 "call Java" request): comments, warnings, errors and traces
 * in the order they were added. toText gives the text sent back to the caller. Errors are also
 * written to the tracer given at creation.
 */
public class CReport implements IReport {

	/**
	 * Example: an error from a CFoo with text "x" gives "ERROR   CFoo : x", the level padded to
	 * seven characters.
	 */
	private static final String FORMAT_LINE = "%-7s %s : %s";
	private static final String LIB_NBENTRIES = "NbEntries";
	private static final String LIB_OPENED = "Opened";

	/**
	 * One line of the report.
	 */
	private static class CReportEntry {
		private final EReportInfo pInfo;
		private final String pSource;
		private final String pText;

		CReportEntry(EReportInfo aInfo, Object aSource, String aText) {
			pInfo = aInfo;
			pSource = sourceName(aSource);
			pText = aText;
		}

		String toText() {
			return String.format(FORMAT_LINE, pInfo.name(), pSource, pText);
		}
	}

	/**
	 * A Class passed as the source names itself; any other object is named by its class, so both
	 * CReport.class and a CReport instance give "CReport".
	 */
	static String sourceName(Object aSource) {
		if (aSource == null) {
			return "null";
		}
		if (aSource instanceof Class) {
			return ((Class<?>) aSource).getSimpleName();
		}
		return aSource.getClass().getSimpleName();
	}

	/**
	 * A text with no parameters is returned without formatting, so any '%' in it stays literal.
	 */
	private static String format(String aFormat, Object... aParameters) {
		if (aParameters == null || aParameters.length == 0) {
			return aFormat;
		}
		return String.format(aFormat, aParameters);
	}

	private final List<CReportEntry> pEntries = new ArrayList<CReportEntry>();
	private boolean pOpened = false;
	private final ITracer pTracer;

	public CReport(ITracer aTracer) {
		pTracer = aTracer;
	}

	private synchronized void add(EReportInfo aInfo, Object aSource, String aText) {
		pEntries.add(new CReportEntry(aInfo, aSource, aText));
	}

	@Override
	public void addComment(Object aSource, String aErrorDescription) {
		add(EReportInfo.COMMENT, aSource, aErrorDescription);
	}

	@Override
	public void addComment(Object aSource, String aErrorDescription, Object... aParameters) {
		add(EReportInfo.COMMENT, aSource, format(aErrorDescription, aParameters));
	}

	@Override
	public void addError(Object aSource, Throwable aThrowable) {
		// Only the throwable's text goes into the report; the tracer call is skipped when the
		// report was created without one.
		add(EReportInfo.ERROR, aSource, CException.eInString(aThrowable));
		if (pTracer != null) {
			pTracer.trace(aSource, aThrowable);
		}
	}

	@Override
	public void addError(Object aSource, Throwable aThrowable, String aErrorDescription) {
		// The description comes first and the exception text follows on the next line.
		add(EReportInfo.ERROR, aSource, aErrorDescription + '\n' + CException.eInString(aThrowable));
		if (pTracer != null) {
			pTracer.trace(aSource, aThrowable);
		}
	}

	@Override
	public void addError(Object aSource, Throwable aThrowable, String aErrorDescription, Object... aParameters) {
		addError(aSource, aThrowable, format(aErrorDescription, aParameters));
	}

	@Override
	public void addTrace(Object aSource, String aTraceDescription) {
		add(EReportInfo.TRACE, aSource, aTraceDescription);
	}

	@Override
	public void addWarning(Object aSource, String aWarningDescription) {
		add(EReportInfo.WARNING, aSource, aWarningDescription);
	}

	@Override
	public void addWarning(Object aSource, String aWarningDescription, Object... aParameters) {
		add(EReportInfo.WARNING, aSource, format(aWarningDescription, aParameters));
	}

	@Override
	public synchronized String toText() {
		// Entries are separated by newlines, with none after the last; an empty report gives an
		// empty string.
		StringBuilder wSB = new StringBuilder(getLengthOfDescr());
		for (CReportEntry wEntry : pEntries) {
			if (wSB.length() > 0) {
				wSB.append('\n');
			}
			wSB.append(wEntry.toText());
		}
		return wSB.toString();
	}

	@Override
	public void setOpen(boolean aOpen) {
		pOpened = aOpen;
	}

	@Override
	public void open() {
		setOpen(true);
	}

	@Override
	public void close() {
		setOpen(false);
	}

	@Override
	public boolean isOpened() {
		return pOpened;
	}

	@Override
	public synchronized StringBuilder addDescrInSB(StringBuilder aSB) {
		aSB.append(LIB_OPENED).append("=[").append(pOpened).append("] ");
		aSB.append(LIB_NBENTRIES).append("=[").append(pEntries.size()).append(']');
		return aSB;
	}

	@Override
	public int getLengthOfDescr() {
		// A fixed capacity hint for the builders, not a limit on the length.
		return 256;
	}

	@Override
	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}
}
