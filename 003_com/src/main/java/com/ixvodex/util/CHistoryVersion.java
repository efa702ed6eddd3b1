/*
 * Groups a version's modifs and replays them to an IHistoryHandler: the version label first, then
 * each modif with its details, in insertion order.
 */
package com.ixvodex.util;

import java.util.ArrayList;
import java.util.Iterator;

class CHistoryVersion extends ArrayList<CHistoryModif> {

	private static final long serialVersionUID = 3258128076645807922L;
	
	String pLib;

	/**
	 * Only this combined label is kept: the tag name, the id and date descriptors, then a space
	 * and lib; a null lib appends the text null.
	 */
	CHistoryVersion(String aId, String aDate, String aLib) {
		StringBuilder wSB = new StringBuilder(128);

		wSB.append(CHistory.TAG_VERSION);

		CStringFacilities.addInStringDescr(wSB, CHistory.ATT_ID, aId);
		CStringFacilities.addInStringDescr(wSB, CHistory.ATT_DATE, aDate);
		wSB.append(' ').append(aLib);

		pLib = wSB.toString();
	}

	void parse(IHistoryHandler aHandler) {
		aHandler.startElement(IHistoryHandler.LEVEL_VERSION, pLib);
		Iterator<CHistoryModif> wModifs = iterator();
		while (wModifs.hasNext())
			wModifs.next().parse(aHandler);
	}
}
