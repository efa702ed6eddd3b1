/*
 * Contract for converting an object to a DOM wrapper and an element back to an object.
 */
package com.zenvonor.x3.sso.sage.request.serializer;

import com.ixvodex.util.CXDomUtils;

import org.w3c.dom.Element;

public interface IXmlSerializer
{
	CXDomUtils toXml(Object anObject) throws Exception;
	Object fromXml(Element anObject) throws Exception;

}
