package com.zenvonor.x3.comm.protocol.object.descr;

import com.ixvodex.util.CXDomUtils;
import com.zenvonor.x3.comm.protocol.object.CListOfStructure;
import com.zenvonor.x3.comm.protocol.object.CX3ElementNode;
import com.zenvonor.x3.comm.protocol.object.IX3Element;

import org.w3c.dom.Element;

/**
 * Description of a field: its name and the restriction of its values.
 */
public class CX3DescrElem extends CX3ElementNode implements IDescrStructure {

	private final CDescrRestriction pRestriction;

	/**
	 * The one name serves as both the element name and the name id.
	 */
	public CX3DescrElem(IX3Element aFather, CListOfStructure aListOf, String aElementName, CDescrRestriction aRestriction) {
		super(aFather, aListOf);
		setElementName(aElementName);
		setElementNameId(aElementName);
		// May be null: findRestriction gives null for a field with no simpleType or no
		// restriction.
		pRestriction = aRestriction;
	}

	public CDescrRestriction getRestriction() {
		return pRestriction;
	}

	/**
	 * The description in XML: an element named as the field, empty.
	 */
	@Override
	public Element toXml(CXDomUtils aDom) throws Exception {
		// Only the name is written. The restriction does not appear in the XML.
		return aDom.createElement(getElementName());
	}
}
