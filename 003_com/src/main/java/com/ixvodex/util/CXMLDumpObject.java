/*
 * Serialises a DOM element as UTF-8 XML to a Writer through XMLSerializer and wraps any failure in
 * a RuntimeException.
 */
package com.ixvodex.util;

import java.io.Writer;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Element;

public abstract class CXMLDumpObject
{

	OutputFormat of = new OutputFormat("XML", "UTF-8", true);

	/**
	 * Indent settings go into the shared OutputFormat and are never reset, so they persist for
	 * later calls on the same instance.
	 */
	public void flushElement(Element elt, Writer stream, boolean indent)
	{
		if (indent)
		{
			of.setIndent(1);
			of.setIndenting(true);
		}
		XMLSerializer serializer = new XMLSerializer(stream, of);
		try
		{
			serializer.asDOMSerializer();
			serializer.serialize(elt);
			serializer = null;
		}
		catch (Exception ex)
		{
			serializer = null;
			throw new RuntimeException(ex);
		}
	}
	
}
