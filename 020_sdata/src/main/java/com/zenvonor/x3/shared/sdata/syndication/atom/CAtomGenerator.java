/*
 * Reads and writes the Atom generator element: the generator's name is its text content, while uri
 * and version are attributes.
 */
package com.zenvonor.x3.shared.sdata.syndication.atom;

import com.ixvodex.util.CXDomUtils;
import com.zenvonor.x3.shared.sdata.syndication.defs.CAtomDefs.EAtomDef;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class CAtomGenerator extends CAtomAbstract {
	private String pName;
	private String pUri;
	private String pVersion;
	@Override
	public String getContentType() {
		return "application/atom+xml";
	}

	@Override
	public Element toXml(CXDomUtils doc) {
		Element aElt = doc.getDom().createElementNS(EAtomDef.GENERATOR.getNameSpace(),
				EAtomDef.GENERATOR.getNodeName());
		// A null name leaves the element with no text, per the DOM textContent rule.
		aElt.setTextContent(pName);
		setAttributStringToElement(aElt, EAtomDef.URI, pUri);
		setAttributStringToElement(aElt, EAtomDef.VERSION, pVersion);
		return aElt;
	}
	@Override
	public void initAttributMatching() {
		super.initAttributMatching();
		pListAttributMatch.add(EAtomDef.NAME);
		pListAttributMatch.add(EAtomDef.URI);
		pListAttributMatch.add(EAtomDef.VERSION);
	}
	/**
	 * Only uri and version are taken from attributes; the name is filled from the text node by
	 * readText.
	 */
	@Override
	protected void setReadedAttribut(Attr aAttr, Object aDef) {
		super.setReadedAttribut(aAttr, aDef);
		if(aDef instanceof EAtomDef)
		{
			if(aDef == EAtomDef.URI)
			{
				pUri = aAttr.getValue();
			}
			else if(aDef == EAtomDef.VERSION)
			{
				pVersion = aAttr.getValue();
			}
		}
	}
	@Override
	protected boolean readText(Text text){
		// Stores the text node's value as the generator name, which toXml writes back as the
		// element's text.
		pName = text.getNodeValue();
		return true;
	}
}
