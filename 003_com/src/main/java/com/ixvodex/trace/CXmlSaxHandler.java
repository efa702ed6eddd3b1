/*
 * Receives the parser's tag events and its trace messages.
 */
package com.ixvodex.trace;

public interface CXmlSaxHandler
{
	void startDocument();
	
	/**
	 * aAttributs is null when the tag has no attributes.
	 */
	void startElement(String aLocalName, CXmlAttributs aAttributs, String aContent);
	void endElement(String aLocalName);
	
	void warning(CXmlException aXmlException);
	void error(CXmlException aXmlException);

	void fatalError(CXmlException aXmlException) throws CXmlException;
	
	void localAddLineObj(Object aObject, int aLevel, String aText);
}
