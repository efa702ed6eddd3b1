package com.zenvonor.x3.shared.bundles;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.util.CStringFacilities;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Hosts reached without the proxy, given as a list separated by ';' or ',' (like the nonProxyHosts
 * system property): names, short names, addresses or regular expressions.
 */
public class CProxyExcludes extends CObjectBase {

	private static final String LIB_NBEXCLUDES = "NbExcludes";
	private static final String FORMAT_EXCLUDE = "Exclude(%d):";

	private final List<CProxyExclude> pExcludes = new ArrayList<CProxyExclude>();
	private final String pExcludesList;

	/**
	 * @param aExcludes the list; null or empty gives no exclusion
	 */
	public CProxyExcludes(String aExcludes) throws Exception {
		super();
		// Kept as given for toString, even when it yields no entry.
		pExcludesList = aExcludes;
		if ((aExcludes != null) && (aExcludes.length() > 0)) {
			// Both ';' and ',' separate entries, and each entry is trimmed. Empty entries are
			// dropped: "a.com; ;b.com" gives 2 entries.
			StringTokenizer wST = new StringTokenizer(aExcludes, ";,");
			while (wST.hasMoreTokens()) {
				String wHost = wST.nextToken().trim();
				if (wHost.length() > 0) {
					pExcludes.add(new CProxyExclude(wHost));
				}
			}
		}
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, LIB_NBEXCLUDES, size());
		int wI = 0;
		for (CProxyExclude wExclude : pExcludes) {
			wI++;
			// Entries are numbered from 1.
			aSB.append('\n').append(String.format(FORMAT_EXCLUDE, wI));
			wExclude.addDescrInSB(aSB);
		}
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr(LIB_NBEXCLUDES, size());
		int wI = 0;
		for (CProxyExclude wExclude : pExcludes) {
			wI++;
			aTB.append('\n');
			aTB.append(String.format(FORMAT_EXCLUDE, wI));
			wExclude.addDescrInTB(aTB);
		}
		return aTB;
	}

	/**
	 * @return true if the host of the URL is one of the excluded hosts
	 */
	public boolean isHostExclude(URL aURL) {
		// The first match wins. With no entries no host is excluded.
		for (CProxyExclude wExclude : pExcludes) {
			if (wExclude.matches(aURL)) {
				return true;
			}
		}
		return false;
	}

	public int size() {
		return pExcludes.size();
	}

	/**
	 * The list as it was given.
	 */
	@Override
	public String toString() {
		return pExcludesList == null ? EMPTY : pExcludesList;
	}
}
