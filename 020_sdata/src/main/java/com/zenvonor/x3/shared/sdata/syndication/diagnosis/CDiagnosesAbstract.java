/*
 * Gives diagnosis types a common base that reports the sdata namespace for every item and text/xml
 * as the content type. It also accepts every element as valid.
 */
package com.zenvonor.x3.shared.sdata.syndication.diagnosis;

import com.zenvonor.x3.shared.sdata.syndication.CSyndicationBase;

import org.w3c.dom.Element;

public abstract class CDiagnosesAbstract extends CSyndicationBase {

	public CDiagnosesAbstract() {
	}

	@Override
	protected String getNameSpace(Object item) {
		return "http://schemas.zenvonor.com/sdata/2008/1";
	
	}

	
	@Override
	public String getContentType() {
		return "text/xml";
	}

	@Override
	public void addNamespaceAttributes(final Element elt) {
		// Runs the parent's namespace setup first, then adds the sdata prefix binding.
		super.addNamespaceAttributes(elt);
		elt.setAttribute("xmlns:sdata", "http://schemas.zenvonor.com/sdata/2008/1");
	}
	


	@Override
	public void setAttributStringToElement(Element parentElt, Object attrName, String val) {
		
	}

	@Override
	public Element setElementStringToElement(Element parentElt, Object ElementName, String val) {
		return null;
	}

	@Override
	protected boolean isValidElement(Object item) {
		return true;
	}
	
	

}
