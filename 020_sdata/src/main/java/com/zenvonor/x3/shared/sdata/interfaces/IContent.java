/*
 * Content that a container returns for a request. It reports its content type, renders itself as a
 * DOM Element with or without its id, dumps itself to a string, and holds a provider context.
 */
package com.zenvonor.x3.shared.sdata.interfaces;

import com.ixvodex.util.CXDomUtils;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.request.IProviderContext;

import org.w3c.dom.Element;

public interface IContent {

	String getContentType();

	Element toXml(CXDomUtils aCXDomUtils) throws CXSDataException;

	Element toXmlWithoutId(CXDomUtils aCXDomUtils) throws CXSDataException;;

	/**
	 * Dump content in a String.
	 * 
	 * @return
	 */
	String dumpInString();

	/**
	 * Set Provider Context
	 * 
	 * @param pProviderContext
	 */
	void setProviderContext(IProviderContext pProviderContext);

	/**
	 * @return IProviderContext
	 */
	IProviderContext getProviderContext();

}
