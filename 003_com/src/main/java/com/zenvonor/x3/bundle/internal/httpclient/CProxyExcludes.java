/*
 * Holds the list of proxy exclusions that init parses from a nonProxyHosts-style string.
 * isHostExclude reports whether any entry matches a URL, and the description methods print the
 * count followed by each entry numbered from 1.
 */
package com.zenvonor.x3.bundle.internal.httpclient;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.util.CStringFacilities;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Hosts excluded from the proxy, parsed from a list separated by ';' or ','
 */
public  class CProxyExcludes  implements IProxyExcludes  {

	private static final String LIB_NBEXCLUDES = "NbExcludes";

	private static final String FORMAT_EXCLUDE = "Exclude(%d):";
	
	private final List<CProxyExclude> pExcludes = new ArrayList<CProxyExclude>(); // ReadOnly populated by method init

	public StringBuilder addDescrInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, LIB_NBEXCLUDES, this.size());
		if(hasProxyEcludes()) {
			Iterator<CProxyExclude> wIt = this.iterator();
			CProxyExclude wExclude;
			int wI = 0;
			while(wIt.hasNext()) {
				// Incremented before use, so entries are labelled from 1.
				wI++;
				aSB.append('\n');
				CStringFacilities.addFormatedDescrInSB(aSB, FORMAT_EXCLUDE, new Object[]{wI});
				wExclude = wIt.next();
				wExclude.addDescrInSB(aSB);			
			}
		}
		return aSB;
	}

	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr(LIB_NBEXCLUDES, this.size());
		if(hasProxyEcludes()) {
			Iterator<CProxyExclude> wIt = this.iterator();
			CProxyExclude wExclude;
			int wI = 0;
			while(wIt.hasNext()) {
				wI++;
				aTB.append('\n');
				aTB.appendText(FORMAT_EXCLUDE, new Object[]{wI});
				wExclude = wIt.next();
				wExclude.addDescrInTB(aTB);			
			}
		}
		return aTB;
	}
	

	public int getLengthOfDescr() {
		return 256;
	}
	
	/**
	 * Returns the live list, so a caller's changes affect later matching.
	 */
	public List<CProxyExclude> getList() {
		return pExcludes;
	}

	public boolean hasProxyEcludes() {
		return size() > 0;
	}

	/**
	 * Each call appends to the existing entries; nothing is cleared.
	 */
	void init(String aExcludes) {
		// aExclude is a representation of proxy system property nonProxyHosts
		if((aExcludes != null) && (aExcludes.length() > 0)) {
			// Empty tokens are skipped, so "a;;b" gives two entries. Spaces are kept, so "a, b"
			// yields " b", which the space turns into a pattern.
			StringTokenizer wST = new StringTokenizer(aExcludes, ";,");
			while(wST.hasMoreTokens()) {
				pExcludes.add(new CProxyExclude(wST.nextToken()));
			}
		}
	}

	/**
	 * @param aURL to test against exceptions
	 * @return true if an exception host is found, false otherwise
	 */
	public boolean isHostExclude(URL aURL) {
		// Returns at the first matching entry; an empty list matches nothing.
		Iterator<CProxyExclude> wExcludes = this.iterator();
		while(wExcludes.hasNext()) {
			if(wExcludes.next().matches(aURL)) {
				return true;
			}			
		}
		return false;
	}

	public Iterator<CProxyExclude> iterator() {
		return getList().iterator();
	}

	public int size() {
		return pExcludes.size();
	}

	public String toString() {
		return toStringDescr();
	}

	/**
	 * @return Typical toString
	 */
	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}


}
