package com.ixvodex.util;

import com.ixvodex.util.xml.CXmlParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * 
 * This Class reads an xml history file and can parse it too.<br>
 * 
 * The history also becomes a text.<br>
 * 
 * <br>
 * <b>Document being used (when document contains tags) : </b>
 * 
 * 
 * <pre>
 * &lt;history&gt;
 * 	&lt;version id=&quot;...&quot; date=&quot;...&quot; lib=&quot;...&quot;&gt;
 *		&lt;modif lib=&quot;...&quot;&gt;
 *			&lt;detail&gt;...&lt;/detail&gt;
 *		&lt;/modif&gt;
 *	&lt;/version&gt;
 * &lt;/history&gt;
 * </pre>
 * 
 */
public class CHistory implements IDescriber {
	// constants attibutes (definition of name in the xml file)
	static final String DEFAULT_HISTORYNAME = "history.xml.properties";

	static final String TAG_HISTORY = "history";
	static final String TAG_VERSION = "version";
	static final String ATT_ID = "id";
	static final String ATT_DATE = "date";
	static final String ATT_LIB = "lib";
	static final String TAG_MODIF = "modif";
	static final String TAG_DETAIL = "detail";

	// The xml body of the dociment
	private String pHistoryXml = null;

	// text to use when return just text
	private String pHistoryText = null;

	// used to parse
	private CHistoryVersions pHistoryVersions = new CHistoryVersions();

	/**
	 * Set by the document handler when the history tag ends
	 * 
	 * @param atext
	 *            the history as text
	 */
	void setHistoryText(String atext) {
		pHistoryText = atext;
	}

	String getHistoryText() {
		return pHistoryText;
	}

	CHistoryVersions getHistoryVersions() {
		return pHistoryVersions;
	}

	/**
	 * Reads the default history document of this package
	 * 
	 */
	public CHistory() {
		this(null, null);
	}

	/**
	 * Indicate the objectCall, and uses the default document (in the package)
	 * 
	 * @param aObjectCall
	 */
	public CHistory(Object aObjectCall) {
		this(aObjectCall, null);
	}

	/**
	 * @param aObjectCall
	 *            the current object (usually use "this") whose class is used
	 *            to find the document as a resource
	 * @param aNameDoc
	 *            name of the document
	 */
	public CHistory(Object aObjectCall, String aNameDoc) {
		// A null caller falls back to this instance, so the default document is looked up next to
		// CHistory's own class.
		if (aObjectCall == null)
			aObjectCall = this;

		if (aNameDoc == null)
			aNameDoc = DEFAULT_HISTORYNAME;

		// read the document
		try {
			// On ouvre le fichier en lecture
			BufferedReader wBR = new BufferedReader(new InputStreamReader(aObjectCall.getClass()
					.getResourceAsStream(aNameDoc)));

			// string builder , use to collect the text while reading the liste
			// by line
			StringBuilder wSB = new StringBuilder(16 * 1024);

			// tant que l'on a une ligne à lire
			while (true) {

				// The loop stops when readLine() returns null.
				String wLine = wBR.readLine();

				if (wLine == null)
					break;

				// on récupère le text que et on le rajoute à la la fin du text
				// principal
				wSB.append(CStringFacilities.stripRightWhiteAndControl(wLine));
			}

			// keeps the whole text
			pHistoryXml = wSB.toString();
			// The handler buffer is sized at twice the XML length, for example 4000 chars for a
			// 2000-char document, with 512 as the minimum.
			CHistoryDocHandler wHistoryText = new CHistoryDocHandler(this, getHistoryXmlSize() * 2);
			CXmlParser wParser = new CXmlParser(wHistoryText);
			wParser.parse(pHistoryXml);
		} catch (Exception e) {
			// Any failure, including a missing resource, leaves an XML body holding the exception
			// text; the history text then stays null and getText() returns an empty string.
			pHistoryXml = "<" + TAG_HISTORY + ">" + CException.eInString(e) + "</" + TAG_HISTORY + ">";
		}
	}

	/**
	 * @return the size of the xml document, -1 if none
	 **/
	public int getHistoryXmlSize() {
		// Returns -1 only when no XML was kept; after construction the XML is always set, either
		// read or built from the error.
		if (!hasHistoryXml())
			return -1;

		return pHistoryXml.length();
	}

	public String getText() {
		return hasHistorytext() ? pHistoryText : "";
	}

	public boolean hasHistoryXml() {
		return pHistoryXml != null;
	}

	public boolean hasHistorytext() {
		return pHistoryText != null;
	}

	/**
	 * Replays the versions collected during construction into the given handler; nothing is
	 * replayed if parsing failed before any version tag.
	 */
	public void parse(IHistoryHandler aHandler) {
		pHistoryVersions.parse(aHandler);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return toStringDescr();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ixvodex.util.IDescriber#getLengthOfDescr()
	 */
	@Override
	public int getLengthOfDescr() {
		return 64;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ixvodex.util.IDescriber#toStringDescr()
	 */
	@Override
	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ixvodex.util.IDescriber#addDescrInSB(java.lang.StringBuilder)
	 */
	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		// Only the presence and size of the XML are described, never its content.
		CStringFacilities.addInStringDescr(aSB, "hasHistoryXml", hasHistoryXml());

		if (hasHistoryXml())
			CStringFacilities.addInStringDescr(aSB, "HistoryXmlSize", pHistoryXml.length());

		return aSB;
	}
}
