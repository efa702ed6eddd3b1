/*
 * Receives the parser's callbacks while CHistory's constructor parses the history XML, and builds
 * two results at once. It builds the tree of versions, modifs and details in CHistory's
 * CHistoryVersions, and an indented text rendering in pSB. Each modif attaches to the latest
 * version and each detail to the latest modif, so elements must arrive in that nesting order.
 */
package com.ixvodex.util;

import com.ixvodex.util.xml.CXmlAttributs;
import com.ixvodex.util.xml.CXmlException;
import com.ixvodex.util.xml.CXmlSaxHandler;

class CHistoryDocHandler implements CXmlSaxHandler {
	private CHistory pHistory;

	private StringBuilder pSB;

	private CHistoryVersion pCurrentVersion;

	private CHistoryModif pCurrentModif;

	CHistoryDocHandler(CHistory aHistory, int aSize) {
		// history to feed
		pHistory = aHistory;
		// CHistory passes twice the XML length, and the buffer never starts below 512; for
		// example, a 100-character document gives 200, which is raised to 512.
		if (aSize < 512)
			aSize = 512;
		pSB = new StringBuilder(aSize);
	}

	String getResult() {
		return pSB.toString();
	}

	public void startDocument() {
	}

	public void startElement(String aName, CXmlAttributs attrs, String aContent) {
		aContent = CStringFacilities.stripRightWhiteAndControl(aContent);

		// we are in version
		if (aName.equals(CHistory.TAG_VERSION)) {
			pCurrentVersion = new CHistoryVersion(attrs.getProperty(CHistory.ATT_ID), attrs
					.getProperty(CHistory.ATT_DATE), attrs.getProperty(CHistory.ATT_LIB));
			pHistory.getHistoryVersions().add(pCurrentVersion);
			pSB.append("* ");

			// A version with no text content shows its lib attribute instead, giving a line such
			// as "* " followed by the lib.
			if (aContent.length() == 0)
				pSB.append(attrs.getProperty(CHistory.ATT_LIB));
		}
		// we are in modif
		else if (aName.equals(CHistory.TAG_MODIF)) {
			pCurrentModif = new CHistoryModif(attrs.getProperty(CHistory.ATT_LIB));
			pCurrentVersion.add(pCurrentModif);
			pSB.append('\t').append("- ");
		}
		// we are in details
		else if (aName.equals(CHistory.TAG_DETAIL)) {
			pCurrentModif.add(aContent);
			pSB.append('\t').append('\t').append(". ");
		}

		// Every element, including history and unknown tags, adds its right-stripped content and a
		// newline.
		pSB.append(aContent).append('\n');
	}

	public void elementData(String aContent) {
	}

	public void elementComment(String aContent) {
	}

	/**
	 * The text reaches CHistory only here, so without a closing history tag getText returns "".
	 */
	public void endElement(String aName) {
		if (aName.equals(CHistory.TAG_HISTORY))
			pHistory.setHistoryText(pSB.toString());
	}

	public void warning(CXmlException ex) {
	}

	public void error(CXmlException ex) {
	}

	public void fatalError(CXmlException ex) throws CXmlException {
	}

	public void localAddLineObj(Object aObject, int aLevel, String aTrace) {
	}
}
