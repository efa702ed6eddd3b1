/*
 * Represents an XML attribute in the lightweight DOM. It keeps a name and a plain, unescaped
 * value, and answers the Attr interface from these. It adds its value to the node descriptions
 * built by CLDomNode, and writes itself as name="value", escaped, when its element is serialized.
 */
package com.ixvodex.util.xml;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CTraverser;
import com.ixvodex.util.ITraverser;

import java.io.Writer;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.TypeInfo;

/**
 * Attribute node of the lightweight DOM: a name and a plain value (escaped only when
 * serialized). Its parent is the element that holds it.
 */
public class CLDomAttribut extends CLDomNode implements Attr {

	/**
	 * One label keeps the StringBuilder description and the trace-buffer description of the value
	 * alike.
	 */
	static final String LABEL_VALUE = "value";

	private String pValue;

	public CLDomAttribut(CLDomDocument aLDomDocument, String aName, String aValue) {
		super(aLDomDocument, Node.ATTRIBUTE_NODE, aName);
		pValue = aValue;
	}

	// ****************************************************************
	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		// The common node part is written first, then the value after it.
		super.addDescrInSB(aSB);
		CStringFacilities.addInStringDescr(aSB, LABEL_VALUE, pValue);
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		super.addDescrInTB(aTB);
		aTB.appendDescr(LABEL_VALUE, pValue);
		return aTB;
	}

	// ****************************************************************
	// Attr interface
	public String getName() {
		return getNodeName();
	}

	public Element getOwnerElement() {
		// Any parent that is not an Element, or no parent at all, gives null.
		return (getParentNode() instanceof Element) ? (Element) getParentNode() : null;
	}

	public TypeInfo getSchemaTypeInfo() {
		return null;
	}

	public boolean getSpecified() {
		return true;
	}

	public String getValue() {
		return pValue;
	}

	@Override
	public String getNodeValue() {
		return pValue;
	}

	public boolean isId() {
		// Only the exact, case-sensitive name "id" marks an identifier; no schema or DTD is
		// consulted.
		return "id".equals(getNodeName());
	}

	public void setValue(String aValue) throws DOMException {
		pValue = aValue;
	}

	@Override
	public void setNodeValue(String aValue) throws DOMException {
		// Both setters write the same field, so getValue and getNodeValue always agree.
		pValue = aValue;
	}

	// ****************************************************************
	/** Writes ' name="value"' (the value escaped for XML). */
	@Override
	protected void serializeStart(Writer aWriter, CLDomOutputFormat aOutputFormat) throws CException {
		// A null value is written as an empty string, so the attribute still appears as name="".
		serializeAttribut(aWriter, getNodeName(), CXmlFacilities.stringToXmlValue(pValue == null ? EMPTY : pValue));
	}

	/** An attribute is visited alone (START then END): its element walks its attributes. */
	@Override
	public boolean traverseNode(CTraverser aTraverser, int aLevel) throws CException {
		// If the START callback returns true, the END callback is skipped and true is returned. An
		// exception recorded by the traverser is passed on through throwException after each
		// callback.
		boolean wTraversingResult = aTraverser.doWhenTraverse(this, aLevel, ITraverser.When.START);
		if (aTraverser.hasException()) {
			aTraverser.throwException();
		}
		if (!wTraversingResult) {
			wTraversingResult = aTraverser.doWhenTraverse(this, aLevel, ITraverser.When.END);
			if (aTraverser.hasException()) {
				aTraverser.throwException();
			}
		}
		return wTraversingResult;
	}
}
