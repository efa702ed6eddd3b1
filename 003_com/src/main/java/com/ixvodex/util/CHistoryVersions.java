/*
 * Ordered list of all versions read from the document; parse replays each version in turn to the
 * handler.
 */
package com.ixvodex.util;

import java.util.ArrayList;
import java.util.Iterator;

class CHistoryVersions extends ArrayList<CHistoryVersion> {

	private static final long serialVersionUID = 3834872464412062001L;

	void parse(IHistoryHandler aHandler) {
		Iterator<CHistoryVersion> wVersions = iterator();
		while (wVersions.hasNext())
			wVersions.next().parse(aHandler);
	}
}
