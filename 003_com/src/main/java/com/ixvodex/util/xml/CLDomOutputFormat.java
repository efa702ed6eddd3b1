/*
 * Holds the serialisation settings for a DOM tree. These are the encoding, whether to omit the XML
 * declaration, whether to write the version and standalone pseudo-attributes, and whether to break
 * lines after nodes. Two static factories give the common presets. The package-private getters let
 * the serialiser read each setting.
 */
package com.ixvodex.util.xml;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;

public class CLDomOutputFormat implements IDescriber, ITraceDescriber {
	public static final String DEFAULT_ENCODING = "UTF-8";
	static final String LABEL_OMIT_DECALATION = "OmitXMLDeclaration";
	static final String LABEL_STANDALONE = "StandAlone";
	static final String LABEL_VERSION = "Version";
	static final String LABEL_WITH_VERSION = "WithVersion";
	/**
	 * These flags are passed as the omit-declaration argument, so WITH_XML_DECLARATION is false
	 * and WITHOUT_XML_DECLARATION is true.
	 */
	public static final boolean WITH_XML_DECLARATION = false;
	public static final boolean WITH_NEWLINE = true;
	public static final boolean WITHOUT_XML_DECLARATION = true;
	public static final boolean WITHOUT_NEWLINE = false;

	private static final String XML_STANDALONE = "yes";
	private static final String XML_VERSION = "1.0";

	/**
	 * For a fragment: no declaration and no newlines, so the text can be embedded in other output.
	 */
	public static CLDomOutputFormat getOutputFormatForSubTree() {
		return new CLDomOutputFormat(WITHOUT_XML_DECLARATION, WITHOUT_NEWLINE);
	}

	public static CLDomOutputFormat getOutputFormatForHuman() {
		return new CLDomOutputFormat(WITH_XML_DECLARATION, WITH_NEWLINE);
	}

	private String pEncoding;
	private boolean pOmitXMLDeclaration;
	private boolean pWithVersion;
	private String pXmlVersion;
	private boolean pWithStandAlone;
	private boolean pWithCr;

	private String pStandAlone;

	/**
	 * Defaults are UTF-8, a declaration with version "1.0" and standalone "yes", and newlines on.
	 */
	CLDomOutputFormat() {
		pEncoding = CLDomOutputFormat.DEFAULT_ENCODING;
		pOmitXMLDeclaration = false;
		pWithStandAlone = true;
		pStandAlone = XML_STANDALONE;
		pWithVersion = true;
		pXmlVersion = XML_VERSION;
		pWithCr = true;
	}

	/** Construit une instance de {@link CLDomOutputFormat}
	 * 
	 * @param aOmitXMLDeclaration
	 *            {@link #WITH_XML_DECLARATION} pour avoir une déclaration XML,<br>
	 *            {@link #WITHOUT_XML_DECLARATION} pour n'avoir aucune déclaration XML
	 * @param aWithCr
	 *            {@link #WITH_NEWLINE} Paramètre indiquant si l'on doit avoir un retour à la ligne aprés chaque noeud du document,<br>
	 *            {@link #WITHOUT_NEWLINE} pour ne pas avoir de retour à la ligne */
	public CLDomOutputFormat(boolean aOmitXMLDeclaration, boolean aWithCr) {
		// Applies all defaults first; only the declaration and newline flags are then overridden.
		this();
		pOmitXMLDeclaration = aOmitXMLDeclaration;
		pWithCr = aWithCr;
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		// The text description omits the encoding and the newline flag.
		CStringFacilities.addInStringDescr(aSB, LABEL_OMIT_DECALATION, pOmitXMLDeclaration);
		CStringFacilities.addInStringDescr(aSB, LABEL_WITH_VERSION, pWithVersion);
		CStringFacilities.addInStringDescr(aSB, LABEL_VERSION, pXmlVersion);
		CStringFacilities.addInStringDescr(aSB, LABEL_STANDALONE, pStandAlone);
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		// The trace description carries only the version and declaration flags, not standalone.
		aTB.appendDescr(LABEL_WITH_VERSION, pWithVersion);
		aTB.appendDescr(LABEL_VERSION, new String[] { pXmlVersion });
		aTB.appendDescr(LABEL_OMIT_DECALATION, pOmitXMLDeclaration);
		return aTB;
	}

	public String getEncoding() {
		return pEncoding;
	}

	@Override
	public int getLengthOfDescr() {
		return 64;
	}

	boolean getOmitXMLDeclaration() {
		return pOmitXMLDeclaration;
	}

	boolean getWithStandalone() {
		return pWithStandAlone;
	}

	boolean getWithCr() {
		return pWithCr;
	}

	String getStandalone() {
		return pStandAlone;
	}

	String getVersion() {
		return pXmlVersion;
	}

	boolean getWithVersion() {
		return pWithVersion;
	}

	/**
	 * True only when the version differs from the default "1.0".
	 */
	boolean hasSpecificVersion() {
		return !XML_VERSION.equals(pXmlVersion);
	}

	/**
	 * Package-private, so only code in this package can change the encoding after construction.
	 */
	void setEncoding(String aEncoding) {
		pEncoding = aEncoding;
	}

	@Override
	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}
}
