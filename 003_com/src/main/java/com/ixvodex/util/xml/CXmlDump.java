/*
 * Serializes a DOM element to an XML string with the Xerces XMLSerializer, writing into an
 * in-memory StringWriter, and returns null if serialization throws.
 */
package com.ixvodex.util.xml;

import java.io.StringWriter;
import java.io.Writer;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Element;

public class CXmlDump {

	// ************************************************************************************************
	public static String serialised(Element aElemt, boolean indent) {
		Writer stream = new StringWriter();
		OutputFormat of = new OutputFormat("XML", "UTF-8", true);
		if (indent) {
			// When indenting is requested, the indent is one space per nesting level.
			of.setIndent(1);
			of.setIndenting(true);
		}
		XMLSerializer serializer = new XMLSerializer(stream, of);
		try {
			serializer.asDOMSerializer(); // As a DOM Serializer
			serializer.serialize(aElemt);

			return stream.toString();
		} catch (Exception ex) {
			return null;
		}
	}
}
