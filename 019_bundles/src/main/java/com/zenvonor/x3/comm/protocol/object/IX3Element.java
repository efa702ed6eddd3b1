package com.zenvonor.x3.comm.protocol.object;

import com.ixvodex.util.CXDomUtils;

import org.w3c.dom.Element;

/**
 * An element of an X3 structure tree (a structure, a table of structures or a field), or of the
 * description of one (see the descr package). Each element belongs to the list of structures of
 * its tree, knows its father and the description applied to it.
 */
public interface IX3Element {

	CListOfStructure getAllStructure();

	IX3Element getDescrElement();

	String getElementName();

	String getElementNameId();

	IX3Element getFather();

	/**
	 * An id given by the caller or copied; not the number written as ID.
	 */
	String getId();

	/**
	 * The number of the element in its tree (the ID of the XML form).
	 */
	int getX3Id();

	/**
	 * May throw because a structure rebuilds its sons from the description it is given.
	 */
	void setDescrElement(IX3Element aDescr) throws Exception;

	void setElementName(String aName);

	void setElementNameId(String aNameId);

	void setFather(IX3Element aFather);

	void setId(String aId);

	/**
	 * The element in the X3 structure XML form (created with aDom, not attached).
	 */
	Element toXml(CXDomUtils aDom) throws Exception;
}
