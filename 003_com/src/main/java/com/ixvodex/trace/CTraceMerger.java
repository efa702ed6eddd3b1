/*
 * Takes trace lines from channels, wraps each in a CTraceLine and passes it to the flush hooks,
 * while buildText renders a line as text. A channel count opens output when the first channel
 * attaches and closes it when the count falls below one. Subclasses provide output by overriding
 * open, close, flushLine and flushText. They steer formatting through the getView and
 * getFilterLevel methods, which here enable every field.
 */
package com.ixvodex.trace;

import java.util.Calendar;
import java.util.Date;

public class CTraceMerger {

	private String pId;
	private int pNbCanaux;

	private final static String EMPTY = "";
	private final static String ZEROS = "000000000";
	private final static String SPACES = "                    ";

	public CTraceMerger(String aId) {
		super();
		pId = new String(aId);
	}

	public String getId() {
		return pId;
	}

	protected void addOneCanal() {
		// Only the step from zero to one opens output, so every later channel shares it.
		pNbCanaux++;
		if (pNbCanaux == 1) {
			open(pId);
		}
	}

	protected void removeOneCanal() {
		pNbCanaux--;
		// Runs after any decrement that leaves the count under one.
		if (pNbCanaux < 1) {
			close();
		}
	}

	public boolean hasCanal() {
		return pNbCanaux > 0;
	}

	protected void open(String aId) {

	}

	protected void close() {

	}

	public void addLine(String aCanalName, int aLevel, long aTime,
			long aDeltaTime, String aString, int aColor, int aNbLine) {
		flushLine(new CTraceLine(aCanalName, aLevel, aTime, aDeltaTime,
				aString, aColor, aNbLine));
	}

	protected void flushLine(CTraceLine aLine) {

	}

	public void setText(String aString, int aColor) {
		// A line count of zero makes buildText skip the time and channel prefix and write a single
		// leading space instead.
		flushText(new CTraceLine("", 1, 0, 0, aString, aColor, 0));
	}

	/**
	 * Flush the Trace text
	 * @param aLine CTraceLine Trace line
	 */
	protected void flushText(CTraceLine aLine) {

	}

	/**
	 * Construct Trace text
	 * @param aLine
	 *            CTraceLine Trace
	 * @return the Text trace.
	 */
	String buildText(CTraceLine aLine) {
		StringBuilder wSB = new StringBuilder();
		// With every switch on, level 2 on channel "net" at minute 3, second 7, millisecond 45
		// with a delta of 12 gives "03:07:045~00012|2|net   >" before the text.
		if (aLine.pNbLine > 0) {
			wSB.append(formatTraceTime(aLine.pTime));
			if (getViewDelta()) {
				wSB.append(formatDeltaTime(aLine.pDeltaTime));
			}
			if (getViewLevel()) {
				wSB.append('|');
				wSB.append(aLine.pLevel);
			}
			if (getViewName()) {
				wSB.append('|');
				wSB.append(stripString(aLine.pCanalName, 6));
			}
			wSB.append('>');
		} else {
			wSB.append(' '); // Pour aligner le contenu avec l'heure
		}

		// Recuperation des datas
		if (aLine.pObjet != null && getViewObj()) {
			// Ajout des objets
			wSB.append(aLine.getFormatedObject()).append("  ");
		}
		// Recuperation du texte
		wSB.append(aLine.pString);
		return wSB.toString();
	}

	protected boolean getViewObj() {
		return true;
	}

	protected boolean getViewLevel() {
		return true;
	}

	protected boolean getViewName() {
		return true;
	}

	protected boolean getViewDelta() {
		return true;
	}

	protected int getFilterLevel() {
		return 9;
	}

	protected String formatTraceTime(long aTime) {
		Calendar wRightNow = Calendar.getInstance();
		wRightNow.setTime(new Date(aTime));
		StringBuilder wStrBuff = new StringBuilder();
		wStrBuff.append(stripNumString(wRightNow.get(Calendar.MINUTE), 2));
		wStrBuff.append(':');
		wStrBuff.append(stripNumString(wRightNow.get(Calendar.SECOND), 2));
		wStrBuff.append(':');
		wStrBuff.append(stripNumString(wRightNow.get(Calendar.MILLISECOND), 3));
		return wStrBuff.toString();
	}

	private String formatDeltaTime(long aDeltaTime) {
		StringBuilder wStrBuff = new StringBuilder();
		wStrBuff.append('~');
		// The long is narrowed to int and then cut to its last five digits, so a gap of 123456 ms
		// shows as "23456".
		wStrBuff.append(stripNumString(new Long(aDeltaTime).intValue(), 5));
		return wStrBuff.toString();
	}

	private static String stripString(String aString, int aLong) {
		// Shorter names are padded with spaces to the width; "tracer_01" at width 6 becomes
		// "tracer".
		if (aString.length() < aLong) {
			aString = aString.concat(SPACES);
		}
		if (aString.length() > aLong) {
			aString = aString.substring(0, aLong);
		}
		return aString;
	}

	private String stripNumString(int aValue, int aLong) {
		String wResult = String.valueOf(aValue);
		if (wResult.length() < aLong) {
			// For example, 7 at width 2 becomes "0000000007" and then "07", while 1234 at width 3
			// keeps only "234".
			wResult = ZEROS.concat(wResult);
		}
		if (wResult.length() > aLong) {
			wResult = wResult.substring(wResult.length() - aLong);
		}
		return wResult;
	}

	public String toString() {
		return toStringDescr();
	}

	public String toStringDescr() {
		StringBuilder wSB = new StringBuilder(128);
		CTraceUtil.addInStringDescr(wSB, "Id", pId);
		CTraceUtil.addInStringDescr(wSB, "NbCanaux", pNbCanaux);
		return wSB.toString();
	}

}
