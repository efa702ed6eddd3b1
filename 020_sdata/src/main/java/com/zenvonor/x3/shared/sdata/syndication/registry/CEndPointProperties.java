/*
 * A registry content type with no fields. Every override here returns null or false or does
 * nothing, so toXml returns null. CEndPoint appends the result of that toXml when it writes its
 * PROPERTIES element, and builds instances through the inherited fromXml when it reads one.
 */
package com.zenvonor.x3.shared.sdata.syndication.registry;

import com.ixvodex.util.CXDomUtils;
import com.zenvonor.x3.shared.sdata.syndication.CSyndicationBase;

import org.w3c.dom.Element;

public class CEndPointProperties extends CSyndicationBase implements ISDataRegistry {

	@Override
	public String getContentType() {
		return null;
	}

	@Override
	protected String getNameSpace(final Object item) {
		return null;
	}

	@Override
	protected boolean isValidElement(final Object item) {
		return false;
	}

	@Override
	public void setAttributStringToElement(final Element parentElt, final Object AttrName,
			final String val) {

	}

	@Override
	public Element setElementStringToElement(final Element parentElt, final Object ElementName,
			final String val) {
		return null;
	}

	@Override
	public Element toXml(final CXDomUtils doc) {
		return null;
	}
}
