/*
 * Wraps one text line of the wrapper configuration and classifies it by prefix. It can be a
 * wrapper.java.additional.N entry, whose N is parsed once in the constructor, or one of the begin
 * and end dynamic labels. The class also builds new numbered entries and writes its text back
 * unchanged.
 */
package com.ixvodex.adminsrv.js.targets;

import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminObject;
import com.ixvodex.util.CXFileText;

class CWrapperConfigLine extends CAdminObject {

	private static final String LABEL_ADDITIONAL = "wrapper.java.additional.";
	private static final String LABEL_BEGIN = "#begin_";
	private static final String LABEL_END = "#end___";
	private static final String LABEL_BEGIN_DYNAMIC_ADDITIONNAL = LABEL_BEGIN + "dynamic_additional";
	private static final String LABEL_END_DYNAMIC_ADDITIONNAL = LABEL_END + "dynamic_additional";

	private int pAdditionnalNumber;
	private String pLine;

	/**
	 * Builds "wrapper.java.additional.<idx>=<key>=<value>". For index 6, key "-Dx" and value "1"
	 * the line is "wrapper.java.additional.6=-Dx=1", which the constructor parses back to 6.
	 */
	static CWrapperConfigLine newAdditionalLine(CAdminContext aContext, int aAdditionalsIdx, String aKey, String aValue)
			throws Exception {
		String wKey = LABEL_ADDITIONAL + aAdditionalsIdx;
		String wValue = aKey + '=' + aValue;
		return new CWrapperConfigLine(aContext, wKey + '=' + wValue);
	}

	public CWrapperConfigLine(CAdminContext context, String aLine) throws Exception {
		super(context);

		pLine = aLine;

		if (isLineAdditional()) {
			extractAdditionnalNumber();
		}
	}

	/**
	 * Parses the trimmed text between the prefix and the first '='. "wrapper.java.additional.12
	 * =..." yields 12, while a non-numeric part or a missing '=' leaves 0.
	 */
	void extractAdditionnalNumber() throws Exception {
		int wPosEqual = pLine.indexOf('=');
		if (wPosEqual > -1) {
			String wNumber = pLine.substring(LABEL_ADDITIONAL.length(), wPosEqual).trim();
			try {
				pAdditionnalNumber = Integer.parseInt(wNumber);
			} catch (NumberFormatException e) {
				pAdditionnalNumber = 0;
			}
		}
	}

	int getAdditionnalNumber() {
		return pAdditionnalNumber;
	}

	String getLine() {
		return pLine;
	}

	/**
	 * The constructor calls this while the number is still 0, so there the prefix test alone
	 * decides.
	 */
	boolean isLineAdditional() {
		return pAdditionnalNumber > 0 || pLine.startsWith(LABEL_ADDITIONAL);
	}

	boolean isLineLabelBeginDynamic() {
		return pLine.startsWith(LABEL_BEGIN_DYNAMIC_ADDITIONNAL);
	}

	boolean isLineLabelEndDynamic() {
		return pLine.startsWith(LABEL_END_DYNAMIC_ADDITIONNAL);
	}

	void writeLine(CXFileText aFileText) throws Exception {
		aFileText.writeLine(getLine());
	}
}
