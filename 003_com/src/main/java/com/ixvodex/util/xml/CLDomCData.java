/*
 * Holds a CDATA section of the lightweight DOM. Its text is kept raw in the inherited pText and
 * written as is between the CDATA markers. The Text methods that would split or replace it refuse
 * with NOT_SUPPORTED_ERR.
 */
package com.ixvodex.util.xml;

import com.ixvodex.util.CException;

import java.io.Writer;

import org.w3c.dom.CDATASection;
import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * CDATA section of the lightweight DOM: its text is kept and written as is between the CDATA
 * markers.
 */
public class CLDomCData extends CLDomCharacters implements CDATASection {

	private static final String CDATA_START = "<![CDATA[";
	private static final String CDATA_END = "]]>";

	public CLDomCData(CLDomDocument aLDomDocument, String aText) {
		super(aLDomDocument, Node.CDATA_SECTION_NODE, aText);
	}

	// ****************************************************************
	// Text interface
	public String getWholeText() {
		// A null text reads as the empty string.
		return (pText != null) ? pText : EMPTY;
	}

	public boolean isElementContentWhitespace() {
		return false;
	}

	public Text replaceWholeText(String content) throws DOMException {
		throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "not supported in CLDom");
	}

	public Text splitText(int offset) throws DOMException {
		throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "not supported in CLDom");
	}

	// ****************************************************************
	@Override
	protected void serializeStart(Writer aWriter, CLDomOutputFormat aOutputFormat) throws CException {
		try {
			aWriter.write(CDATA_START);
			// A null text gives an empty section, "<![CDATA[]]>".
			if (pText != null) {
				aWriter.write(pText);
			}
			aWriter.write(CDATA_END);
		} catch (Throwable e) {
			// Any failure of the writer, runtime errors included, becomes a CANT_SERIALIZE
			// CDomException.
			throw new CDomException(CDomException.CANT_SERIALIZE, e);
		}
	}
}
