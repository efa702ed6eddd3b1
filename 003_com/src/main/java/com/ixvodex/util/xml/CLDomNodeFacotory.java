/*
 * Creates CLDomNode instances by DOM node type, either from explicit values or by copying the
 * type, name and value of an existing node.
 */
package com.ixvodex.util.xml;

import org.w3c.dom.Node;

class CLDomNodeFacotory {
	static CLDomNode cloneNode(CLDomNode aSourceNode) {
		return newNode(aSourceNode.getOwnerDocument(), aSourceNode.getNodeType(), aSourceNode.getNodeName(), aSourceNode.getNodeValue());
	}

	static CLDomNode newNode(CLDomDocument aLDomDocument, short aNodeType, String aNodeName, String aValue) {
		switch (aNodeType) {
		case Node.ATTRIBUTE_NODE:
			return new CLDomAttribut(aLDomDocument, aNodeName, aValue);
		case Node.ELEMENT_NODE:
			return new CLDomElement(aLDomDocument, aNodeName);
		case Node.TEXT_NODE:
			return new CLDomText(aLDomDocument, aValue);
		case Node.COMMENT_NODE:
			return new CLDomComment(aLDomDocument, aValue);
		// A document node gets a new empty document that shares the owner's tracer.
		case Node.DOCUMENT_NODE:
			return new CLDomDocument(aLDomDocument.pTracer);
		}
		// Any other node type, such as a processing instruction or CDATA section, yields null.
		return null;
	}
}
