/*
 * Implements a DOM element whose attributes live in an inner NamedNodeMap that keeps a by-name map
 * and an ordered list in step. Attributes arrive through setAttribute or appendChild, and both end
 * in putAttribute, which sets this element as the attribute's parent before storing it.
 * Serialization is split over three hooks: serializeStart opens the tag, serializeIntermediate
 * closes it as either ">" or "/>", and serializeEnd writes the closing tag only when there are
 * children. traverseNode walks this element, its attributes, its children and then its siblings,
 * and getElementsByTagName runs that walk with a CLDomElementFinder. The namespace methods, and
 * those that take attribute nodes directly, throw a not-supported exception.
 */
package com.ixvodex.util.xml;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CTraverser;
import com.ixvodex.util.ITraverser;

import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.TypeInfo;

public class CLDomElement extends CLDomNodeChildable implements Element {

	/**
	 * Attribute store for one element: pMap answers lookups by name, and pList gives item(index)
	 * and iteration their order. put and remove change both structures together, so each name
	 * appears at most once in each.
	 */
	class CLDomAttributes implements NamedNodeMap {

		private ArrayList<CLDomAttribut> pList = new ArrayList<CLDomAttribut>();

		private HashMap<String, CLDomAttribut> pMap = new HashMap<String, CLDomAttribut>();

		/**
		 * Linear scan by node name. remove needs this because the map gives back the object, not
		 * its position. Returns -1 when no attribute has that name.
		 */
		private int findAttributInList(String aAttributName) {
			int wMax = pList.size();
			for (int wI = 0; wI < wMax; wI++) {
				String wName = pList.get(wI).getNodeName();
				if (aAttributName.equals(wName))
					return wI;
			}
			return -1;
		}

		/**
		 * An unknown name gives null.
		 */
		CLDomAttribut get(String aAttribName) {
			try {

				return pMap.get(aAttribName);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		public int getLength() {
			// The count comes from the map, so it equals the list size only as long as put and
			// remove keep both structures in step.
			return size();
		}

		@Override
		public Node getNamedItem(String name) {
			return get(name);
		}

		@Override
		public Node getNamedItemNS(String namespaceURI, String localName) throws DOMException {
			throw buildNotSupportedException(this);
		}

		@Override
		public Node item(int index) {
			// An index outside 0..getLength()-1 makes ArrayList.get throw
			// IndexOutOfBoundsException.
			return pList.get(index);
		}

		Iterator<CLDomAttribut> iterator() {
			return pList.iterator();
		}

		CLDomAttribut put(CLDomAttribut aLDomAttribut) {
			// The map returns the attribute it replaced, or null. indexOf then looks for that old
			// object in the list. For example, putting a new "b" into [a, b, c] gives [a, new b,
			// c]. With no earlier attribute, indexOf(null) finds nothing and the new one is
			// appended.
			CLDomAttribut wLDomAttribut = pMap.put(aLDomAttribut.getNodeName(), aLDomAttribut);
			// a replaced attribute keeps its place in the list
			int wIdx = pList.indexOf(wLDomAttribut);
			if (wIdx >= 0)
				pList.set(wIdx, aLDomAttribut);
			else
				pList.add(aLDomAttribut);
			return wLDomAttribut;
		}

		CLDomAttribut remove(String aAttributName) {
			// Clears both structures. An unknown name changes nothing and returns null.
			CLDomAttribut wAttribut = pMap.remove(aAttributName);
			int wIdx = findAttributInList(aAttributName);
			if (wIdx >= 0)
				pList.remove(wIdx);
			return wAttribut;
		}

		@Override
		public Node removeNamedItem(String name) throws DOMException {
			// Unlike remove, an unknown name raises NOT_FOUND_ERR here instead of returning null.
			if (!pMap.containsKey(name))
				throw new DOMException(DOMException.NOT_FOUND_ERR, "the attribut [" + name + "] does'nt exist");
			else
				return remove(name);
		}

		@Override
		public Node removeNamedItemNS(String namespaceURI, String localName) throws DOMException {
			throw buildNotSupportedException(this);
		}

		@Override
		public Node setNamedItem(Node arg) throws DOMException {
			// Only this package's attribute class is accepted. This goes straight to put, so
			// unlike putAttribute it does not set the attribute's parent.
			if (!(arg instanceof CLDomAttribut))
				throw new DOMException(DOMException.TYPE_MISMATCH_ERR, "arg is not a CLDomAttribut instance");
			else
				return put((CLDomAttribut) arg);
		}

		@Override
		public Node setNamedItemNS(Node arg) throws DOMException {
			throw buildNotSupportedException(this);
		}

		int size() {
			return pMap.size();
		}

	}

	static final String LIB_CDATA = "CData";

	static final String LIB_METHOD_SETCDATA = "setCData";
	private CLDomAttributes pAttributes = new CLDomAttributes();

	public CLDomElement(CLDomDocument aLDomDocument, String aName) {
		super(aLDomDocument, Node.ELEMENT_NODE, aName);
		// Traces only when level 10 passes the filter. The buffer is taken from the tracer and
		// pushed back after the trace call.
		if (pTracer.traceLevelFilter(10)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendConstructorName();
			addDescrInTB(wTB);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	@Override
	public CLDomNode appendChild(CLDomNode aNode) {
		// Attribute nodes go into the attribute map instead of the superclass child handling.
		// Either way the argument itself is returned.
		if (aNode.isNodeAttribut())
			putAttribute((CLDomAttribut) aNode);
		else
			super.appendChild(aNode);
		return aNode;
	}

	@Override
	public String getAttribute(String aAttribName) {
		// A null name returns a formatted message text, not an empty string.
		if (aAttribName == null)
			return CStringFacilities.sprintf("Can't read string attribut [%s] in node [%s], because [%s]. xmlNode=[%s]",
					"null", getNodeName(), "The attribut name is null.");

		try {
			CLDomAttribut wLDomAttribut = getAttributeNode(aAttribName);
			// A missing attribute gives "", so the result cannot tell a missing attribute from an
			// empty one. hasAttribute makes that distinction.
			return (wLDomAttribut != null ? wLDomAttribut.getValue() : "");
		} catch (Exception e) {
			return CStringFacilities.sprintf("Can't read string attribut [%s] in node [%s], because [%s]. xmlNode=[%s]",
					aAttribName, getNodeName(), "The attribut %s does'nt exist in tthe node.");
		}
	}

	/**
	 * Shorthand for getAttribute("id")
	 */
	public String getAttributeId() {
		return getAttribute("id");
	}

	@Override
	public CLDomAttribut getAttributeNode(String aAttribName) {
		try {
			return pAttributes.get(aAttribName);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public Attr getAttributeNodeNS(String namespaceURI, String localName) throws DOMException {
		throw buildNotSupportedException(this);
	}

	@Override
	public String getAttributeNS(String namespaceURI, String localName) throws DOMException {
		throw buildNotSupportedException(this);
	}

	@Override
	public NamedNodeMap getAttributes() {
		return pAttributes;
	}

	public int getAttributValueInt(String aAttribName) {
		try {
			// A missing attribute gives "", which fails to parse. For example, "42" gives 42,
			// while "abc" or a missing attribute gives -1. So -1 is both a possible real value and
			// the failure result.
			return Integer.parseInt(getAttribute(aAttribName));
		} catch (Exception e) {
			return -1;
		}

	}

	public long getAttributValueLong(String aAttribName) {
		try {
			// Same rule as getAttributValueInt: any unparsable or missing value gives -1.
			return Long.parseLong(getAttribute(aAttribName));
		} catch (Exception e) {
			return -1;
		}

	}

	@Override
	public CLDomNodeList getElementsByTagName(String aTagName) {
		try {
			// Passing a list makes the finder collect every match instead of stopping at the first
			// one. This element is itself tested at START, so it is in the list when its own tag
			// matches. Level 0 keeps traverseNode from moving on to this element's siblings.
			CLDomElementFinder wElementFinder = new CLDomElementFinder(pTracer, aTagName, new CLDomNodeList(pTracer));
			traverseNode(wElementFinder, 0);
			return wElementFinder.getNodeList();
		} catch (CException e) {
			// A CException from the walk is traced and turned into an empty list.
			pTracer.trace(this, "getElementsByTagName", e);
			return new CLDomNodeList(pTracer);
		}
	}

	@Override
	public NodeList getElementsByTagNameNS(String namespaceURI, String localName) throws DOMException {
		throw buildNotSupportedException(this);
	}

	@Override
	public TypeInfo getSchemaTypeInfo() {
		return null;
	}

	@Override
	public String getTagName() {
		return getNodeName();
	}

	@Override
	public boolean hasAttribute(String aAttribName) {
		if (aAttribName == null)
			return false;
		else
			try {
				// getAttribute never returns null, since a missing name gives "", so presence is
				// tested on the attribute node instead.
				return getAttributeNode(aAttribName) != null;
			} catch (Exception e) {
				return false;
			}
	}

	public boolean hasAttributeNode(String aAttribName) {
		if (aAttribName == null)
			return false;
		else
			try {
				return getAttributeNode(aAttribName) != null;
			} catch (Exception e) {
				return false;
			}
	}

	@Override
	public boolean hasAttributeNS(String namespaceURI, String localName) throws DOMException {
		throw buildNotSupportedException(this);
	}

	@Override
	public boolean hasAttributes() {
		// Counted from the map, so removed attributes no longer count.
		return pAttributes.size() > 0;
	}

	public boolean isDocumentElement() {
		return isFirstDocumentNode();
	}

	private CLDomAttribut putAttribute(CLDomAttribut aLDomAttribut) {
		// The parent is set before storing. The return value is the replaced attribute with the
		// same name, or null.
		aLDomAttribut.setParentNode(this);
		return pAttributes.put(aLDomAttribut);
	}

	@Override
	public void removeAttribute(String aAttributeName) {
		// An unknown name is silently ignored, unlike removeNamedItem.
		pAttributes.remove(aAttributeName);
	}

	@Override
	public Attr removeAttributeNode(Attr oldAttr) throws DOMException {
		throw buildNotSupportedException(this);
	}

	@Override
	public void removeAttributeNS(String namespaceURI, String localName) throws DOMException {
		throw buildNotSupportedException(this);
	}

	@Override
	protected void serializeEnd(Writer aWriter, CLDomOutputFormat aOutputFormat) throws CException {
		try {
			// The closing tag pairs with the ">" written by serializeIntermediate. An element
			// without children was already closed with "/>". The capacity covers the name plus
			// "</" and ">".
			if (hasChildNodes()) {
				String wName = getTagName();
				StringBuilder wSB = new StringBuilder(wName.length() + 3);
				wSB.append("</").append(wName).append('>');
				aWriter.write(wSB.toString());
				if (aOutputFormat.getWithCr())
					aWriter.write('\n');
			}
		} catch (Throwable e) {
			// Any Throwable, including writer I/O errors, is wrapped as CANT_SERIALIZE.
			throw new CDomException(CDomException.CANT_SERIALIZE, e);
		}
	}

	@Override
	protected void serializeIntermediate(Writer aWriter, CLDomOutputFormat aOutputFormat) throws CException {
		try {
			// With children, the start tag is closed with no newline, so the first child follows
			// directly.
			if (hasChildNodes())
				aWriter.write('>');
			else {
				aWriter.write("/>");
				if (aOutputFormat.getWithCr())
					aWriter.write('\n');
			}
		} catch (Throwable e) {
			throw new CDomException(CDomException.CANT_SERIALIZE, e);
		}

	}

	@Override
	protected void serializeStart(Writer aWriter, CLDomOutputFormat aOutputFormat) throws CException {
		try {
			// Writes only "<" and the name. The tag stays open for whatever is written before
			// serializeIntermediate.
			aWriter.write('<');
			aWriter.write(getTagName());
		} catch (Throwable e) {
			throw new CDomException(CDomException.CANT_SERIALIZE, e);
		}
	}

	public void setAttribute(String aName, boolean aValue) {
		// String.valueOf gives "true" or "false". The int and long overloads give decimal text,
		// for example 42 gives "42".
		setAttribute(aName, String.valueOf(aValue));
	}

	public void setAttribute(String aName, int aValue) {
		setAttribute(aName, String.valueOf(aValue));
	}

	public void setAttribute(String aName, long aValue) {
		setAttribute(aName, String.valueOf(aValue));
	}

	@Override
	public void setAttribute(String aName, String aValue) {
		// A new attribute owned by this element's document. An existing attribute with the same
		// name is replaced in its list position.
		CLDomAttribut wLDomAttribut = new CLDomAttribut(getOwnerDocument(), aName, aValue);
		putAttribute(wLDomAttribut);
	}

	@Override
	public Attr setAttributeNode(Attr newAttr) throws DOMException {
		throw buildNotSupportedException(this);
	}

	@Override
	public Attr setAttributeNodeNS(Attr newAttr) throws DOMException {
		throw buildNotSupportedException(this);
	}

	@Override
	public void setAttributeNS(String namespaceURI, String qualifiedName, String value) throws DOMException {
		throw buildNotSupportedException(this);
	}

	public void setCData(String aText) {
		// Each call appends another CDATA child. Earlier CDATA children stay in place.
		appendChild(new CLDomCData(getOwnerDocument(), aText));
		if (pTracer.traceLevelFilter(10)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_SETCDATA);
			wTB.appendDescr(LIB_CDATA, new String[] { getAlwaysTextValue() });
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	@Override
	public void setIdAttribute(String name, boolean isId) throws DOMException {
		throw buildNotSupportedException(this);
	}

	@Override
	public void setIdAttributeNode(Attr idAttr, boolean isId) throws DOMException {
		throw buildNotSupportedException(this);
	}

	@Override
	public void setIdAttributeNS(String namespaceURI, String localName, boolean isId) throws DOMException {
		throw buildNotSupportedException(this);
	}

	/**
	 * Visits attributes in list order at the element's own level and stops at the first one that
	 * returns true. Returns false when there are no attributes.
	 */
	private boolean traverseAttributes(CTraverser aTraverser, int aLevel) throws CException {
		boolean wTraversingResult = false;
		if (hasAttributes()) {
			Iterator<CLDomAttribut> wAttributes = pAttributes.iterator();
			while (wAttributes.hasNext() && !wTraversingResult)
				wTraversingResult = wAttributes.next().traverseNode(aTraverser, aLevel);
		}
		return wTraversingResult;
	}

	/**
	 * Order of the walk: START, attributes, INTERMEDIATE, children, END, then siblings. Any step
	 * returning true skips all later steps and passes true up to the caller.
	 */
	@Override
	public boolean traverseNode(CTraverser aTraverser, int aLevel) throws CException {
		boolean wTraversingResult = false;
		wTraversingResult = aTraverser.doWhenTraverse(this, aLevel, ITraverser.When.START);
		// An exception the traverser recorded during the callback is rethrown here, before any
		// further step runs.
		if (aTraverser.hasException())
			aTraverser.throwException();
		if (!wTraversingResult) {
			wTraversingResult = traverseAttributes(aTraverser, aLevel);
			if (!wTraversingResult) {
				wTraversingResult = aTraverser.doWhenTraverse(this, aLevel, ITraverser.When.INTERMEDIATE);
				if (aTraverser.hasException())
					aTraverser.throwException();
				if (!wTraversingResult) {
					wTraversingResult = traverseChildNodes(aTraverser, aLevel);
					if (!wTraversingResult) {
						wTraversingResult = aTraverser.doWhenTraverse(this, aLevel, ITraverser.When.END);
						if (aTraverser.hasException())
							aTraverser.throwException();
						// Siblings are walked only below level 0, so a walk started at 0 stays
						// inside this element's subtree.
						if (!wTraversingResult && aLevel > 0)
							wTraversingResult = traverseSiblingNodes(aTraverser, aLevel);

					}
				}
			}
		}
		return wTraversingResult;
	}
}
