package com.ixvodex.util.xml.serialiser;

import com.ixvodex.util.CXDomUtils;

import org.w3c.dom.Element;

// handler de base pour les element de forme XML
public interface IXSerialiserHandlerXml<F> extends
		IXSerialiserHandler<Element, F> {

	// set dom is needed
	public CXDomUtils getDomBuilder();

	/**
	 * Must be called before serialize so elements can be created.
	 */
	public void setDomBuilder(CXDomUtils aDom);
}
