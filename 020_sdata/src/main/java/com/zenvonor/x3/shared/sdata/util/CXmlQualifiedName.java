/*
 * Compares DOM elements and attributes against a local name and namespace, case-insensitively,
 * through one lazily created shared instance.
 */
package com.zenvonor.x3.shared.sdata.util;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;

public class CXmlQualifiedName
{

	private static CXmlQualifiedName sXmlQualifiedName;

	public static CXmlQualifiedName getXmlQualifiedName()
	{
		if (sXmlQualifiedName == null)
			sXmlQualifiedName = new CXmlQualifiedName();

		return sXmlQualifiedName;
	}

	/**
	 * A null element never matches. A null name or namespace matches only an element whose
	 * corresponding value is also null.
	 */
	public boolean matchesElement(String aName, String aNameSpace, Element aElt)
	{
		if (aElt == null)
			return false;

		boolean result = true;

		if (aName != null)
			result = result && aName.equalsIgnoreCase(aElt.getLocalName());
		else
			result = result && (aName == aElt.getLocalName());
		if (aNameSpace != null)
			result = result && aNameSpace.equalsIgnoreCase(aElt.getNamespaceURI());
		else
			result = result && (aNameSpace == aElt.getNamespaceURI());

		return result;
	}

	public boolean matchesAttribute(String aName, String aNameSpace, Attr aAttr)
	{
		if (aAttr == null)
			return false;

		boolean result = true;

		if (aName != null)
			result = result && aName.equalsIgnoreCase(aAttr.getLocalName());
		else
			result = result && (aName == aAttr.getLocalName());

		// An attribute with no namespace, or an empty one, passes the namespace test whatever
		// aNameSpace is, so only its local name is checked.
		if (aAttr.getNamespaceURI() != null)
		{
			if (aNameSpace != null)
				result = result && ((aAttr.getNamespaceURI().length() == 0) || aNameSpace.equalsIgnoreCase(aAttr.getNamespaceURI()));
			else
				result = result && ((aAttr.getNamespaceURI().length() == 0) || (aNameSpace == aAttr.getNamespaceURI()));
		}

		return result;
	}

}
