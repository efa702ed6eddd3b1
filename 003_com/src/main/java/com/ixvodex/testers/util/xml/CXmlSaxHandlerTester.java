/*
 * A SAX callback handler that turns every parse event into one descriptive line appended to the
 * owning CTesterXml's output. Warnings, errors and fatal errors are printed rather than rethrown.
 */
package com.ixvodex.testers.util.xml;

import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.xml.CXmlAttributs;
import com.ixvodex.util.xml.CXmlException;
import com.ixvodex.util.xml.CXmlSaxHandler;

public class CXmlSaxHandlerTester implements CXmlSaxHandler
{
	private StringBuilder pSB  = new StringBuilder(1024); 
	private CTesterXml pTesterXml;
	
	public CXmlSaxHandlerTester(CTesterXml aTesterXml)
	{
		pTesterXml = aTesterXml;
	}
	
	@Override
	public void startDocument()
	{
	}

	@Override
	public void startElement(String aName, CXmlAttributs attrs, String aContent)
	{
		// A fresh builder per start event keeps each line free of earlier elements' text;
		// attributes are omitted when null.
		pSB = new StringBuilder(1024); 
		CStringFacilities.addInStringDescr(pSB,  "startElement",aName);
		if (attrs!=null) CStringFacilities.addInStringDescr(pSB,  "attrs",attrs.toString());
		CStringFacilities.addInStringDescr(pSB,  "content",aContent);
		pTesterXml.addLine(pSB.toString());
	}
		
	@Override
	public void elementData(String aContent)
	{
		pTesterXml.addLine(CStringFacilities.toStringDescr("elementData",aContent));
	}

	@Override
	public void elementComment(String aContent)
	{
		pTesterXml.addLine(CStringFacilities.toStringDescr("elementComment",aContent));
	}

	@Override
	public void endElement(String aName)
	{
		pTesterXml.addLine(CStringFacilities.toStringDescr("endElement",aName));
	}

	@Override
	public void warning(CXmlException ex) 
	{
		pTesterXml.addLine(ex);
	}

	@Override
	public void error(CXmlException ex) 
	{
		pTesterXml.addLine(ex);
	}

	/**
	 * Only logs the exception; whether parsing continues after this is decided by the parser.
	 */
	@Override
	public void fatalError(CXmlException ex) throws CXmlException
	{ 
		pTesterXml.addLine(ex);
	}
	

	@Override
	public void localAddLineObj(Object aObject, int aLevel, String aLine)
	{
		// Forwards object lines to the tester unchanged.
		pTesterXml.addLineObj(aObject,aLevel,aLine);
	}
	
}
