/*
 * Holds the four values of a running synchronisation's tracking and writes them as one
 * sdata:tracking element. toXml adds a child per value, leaving out phase or detail when null and
 * always writing both second counts; toXmlWithoutId gives the same element, and dumpInString
 * serialises it to text. The provider context is only stored and returned.
 */
package com.zenvonor.x3.sdata.synchro.tracking;

import com.ixvodex.util.CXDomUtils;
import com.zenvonor.x3.shared.sdata.interfaces.IContent;
import com.zenvonor.x3.shared.sdata.interfaces.request.IProviderContext;
import com.zenvonor.x3.shared.sdata.syndication.defs.CSDataDefs;

import java.io.StringWriter;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;

/**
 * The sdata:tracking content answered while an asynchronous synchronisation runs: the phase, its
 * detail, the elapsed and the estimated remaining seconds.
 */
public class CTracking implements IContent {

	/**
	 * Null phase or detail leaves its element out of the XML.
	 */
	private String pPhase;
	private String pPhaseDetail;
	/**
	 * Never null: 0 until set, and always written.
	 */
	private int pElapsedSeconds;
	private int pRemainingSeconds;
	private IProviderContext pProviderContext;

	public String getPhase() {
		return pPhase;
	}

	public void setPhase(String aPhase) {
		pPhase = aPhase;
	}

	public String getPhaseDetail() {
		return pPhaseDetail;
	}

	public void setPhaseDetail(String aPhaseDetail) {
		pPhaseDetail = aPhaseDetail;
	}

	public int getElapsedSeconds() {
		return pElapsedSeconds;
	}

	public void setElapsedSeconds(int aSeconds) {
		pElapsedSeconds = aSeconds;
	}

	public int getRemainingSeconds() {
		return pRemainingSeconds;
	}

	public void setRemainingSeconds(int aSeconds) {
		pRemainingSeconds = aSeconds;
	}

	@Override
	public String getContentType() {
		return "text/xml";
	}

	@Override
	public Element toXml(CXDomUtils aDom) {
		Element wElt = aDom.createElement(CSDataDefs.ESDataDef.TRACKING.getNodeName());
		// The sdata namespace is declared on the element itself, so its serialised text binds the
		// prefix.
		wElt.setAttribute("xmlns:sdata", CSDataDefs.SDataNameSpace);
		addChild(aDom, wElt, CSDataDefs.ESDataDef.PHASE, pPhase);
		addChild(aDom, wElt, CSDataDefs.ESDataDef.PHASEDETAIL, pPhaseDetail);
		// Written even when never set, as 0.
		addChild(aDom, wElt, CSDataDefs.ESDataDef.ELAPSEDSECONDS, Integer.toString(pElapsedSeconds));
		addChild(aDom, wElt, CSDataDefs.ESDataDef.REMAININGSECONDS, Integer.toString(pRemainingSeconds));
		return wElt;
	}

	private void addChild(CXDomUtils aDom, Element aFather, CSDataDefs.ESDataDef aDef, String aValue) {
		// Only null is skipped: an empty string still gives an empty element.
		if (aValue != null) {
			Element wElt = aDom.createElement(aDef.getNodeName());
			wElt.setTextContent(aValue);
			aFather.appendChild(wElt);
		}
	}

	@Override
	public Element toXmlWithoutId(CXDomUtils aDom) {
		// No id to leave out: the element is the same one toXml builds.
		return toXml(aDom);
	}

	/** the sdata:tracking element as XML text (the body of a reply) */
	@Override
	public String dumpInString() {
		try {
			StringWriter wOut = new StringWriter();
			// A transformer with no stylesheet copies the DOM unchanged; each call builds a new
			// element from the current values.
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(toXml(new CXDomUtils())), new StreamResult(wOut));
			return wOut.toString();
		} catch (TransformerException e) {
			// Wrapped unchecked, since dumpInString declares no checked exception.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void setProviderContext(IProviderContext aContext) {
		// Kept for getProviderContext only; toXml does not read it.
		pProviderContext = aContext;
	}

	@Override
	public IProviderContext getProviderContext() {
		return pProviderContext;
	}
}
