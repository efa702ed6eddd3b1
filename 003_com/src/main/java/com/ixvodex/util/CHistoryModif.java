/*
 * Holds one modif's detail texts in order, with its lib label; parse reports the modif at
 * LEVEL_MODIF, then each detail at LEVEL_DETAIL.
 */
package com.ixvodex.util;

import java.util.ArrayList;
import java.util.Iterator;

class CHistoryModif extends ArrayList<String> {

	private static final long serialVersionUID = 3617011936261387827L;

	String pLib;

	CHistoryModif(String aLib) {
		pLib = aLib;
	}

	void parse(IHistoryHandler aHandler) {
		// el modif
		aHandler.startElement(IHistoryHandler.LEVEL_MODIF, pLib);
		Iterator<String> wDetails = iterator();
		while (wDetails.hasNext())
			aHandler.startElement(IHistoryHandler.LEVEL_DETAIL, wDetails.next());
	}
}
