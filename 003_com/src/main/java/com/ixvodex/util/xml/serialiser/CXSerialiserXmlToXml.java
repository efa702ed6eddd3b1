/*
 * Turns an object into a DOM element through the inherited serialize, writes elements out as UTF-8
 * XML, and hands out one shared basic serialiser made on first use.
 */
package com.ixvodex.util.xml.serialiser;

import java.io.Writer;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Element;

// le prametre est le format de depart
public abstract class CXSerialiserXmlToXml extends CXSerialiserXmlTo<Element> {

	static CXSerialiserXmlToXml sSerializer;

	public static CXSerialiserXmlToXml getSerialize() {
		if (sSerializer == null)
			sSerializer = new CXSerialiserXmlBasic();
		return sSerializer;
	}


	public void flushElement(Element elt, Writer stream, boolean indent) {
		OutputFormat of = new OutputFormat("XML", "UTF-8", true);
		if (indent) {
			of.setIndent(1);
			of.setIndenting(true);
		}

		XMLSerializer serializer = new XMLSerializer(stream, of);
		try {
			serializer.asDOMSerializer();
			serializer.serialize(elt);
		} catch (Exception ex) {
			// Failures, such as write errors on the stream, reach the caller wrapped as unchecked
			// exceptions.
			throw new RuntimeException(ex);
		}
	}

	@Override
	public  Object unSerialize(Element aReadElt, Object aResultObj) {
		return null;
	}

}
