package com.zenvonor.x3.comm.protocol.object.descr;

import com.ixvodex.util.CXDomUtils;
import com.zenvonor.x3.comm.protocol.object.CListOfStructure;
import com.zenvonor.x3.comm.protocol.object.CX3ElementNode;
import com.zenvonor.x3.comm.protocol.object.IX3Element;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Description of a structure (or of a table) read from its XSD: an xsd:element whose
 * xsd:complexType holds the xsd:element of its sons. A son repeated (maxOccurs above 1) is a table
 * (newTab), a son with its own xsd:complexType is a structure (newNode), any other is a field
 * (newSheet) restricted by its xsd:simpleType. A son typed "prefix:NAME" is described by the
 * document NAME_STC of the list of documents.
 */
public abstract class CX3ElementNodeDescr extends CX3ElementNode implements IDescrStructure {

	public static final String SUFFIX_STC = "_STC";

	static final String ATTR_MAXOCCURS = "maxOccurs";
	static final String ATTR_NAME = "name";
	static final String ATTR_TYPE = "type";
	static final String ATTR_VALUE = "value";
	static final String TAG_COMPLEXTYPE = "complexType";
	static final String TAG_ELEMENT = "element";
	static final String TAG_ENUMERATION = "enumeration";
	static final String TAG_MAXLENGTH = "maxLength";
	static final String TAG_RESTRICTION = "restriction";
	static final String TAG_SCHEMA = "schema";
	static final String TAG_SIMPLETYPE = "simpleType";
	static final String UNBOUNDED = "unbounded";

	/**
	 * The name of a node without its prefix.
	 */
	static String localName(Node aNode) {
		String wName = aNode.getLocalName() != null ? aNode.getLocalName() : aNode.getNodeName();
		int wPos = wName.indexOf(':');
		return wPos < 0 ? wName : wName.substring(wPos + 1);
	}

	/**
	 * The first child element of that (local) name, or null.
	 */
	static Element firstChild(Element aElt, String aLocalName) {
		for (Node wNode = aElt.getFirstChild(); wNode != null; wNode = wNode.getNextSibling()) {
			if (wNode instanceof Element && localName(wNode).equals(aLocalName)) {
				return (Element) wNode;
			}
		}
		return null;
	}

	/**
	 * The name of the structure document of a type "prefix:NAME" or "prefix:_NAME" (null for an
	 * XSD type).
	 */
	static String typeDocName(String aType) {
		int wPos = aType == null ? -1 : aType.indexOf(':');
		if (wPos < 0) {
			return null;
		}
		String wPrefix = aType.substring(0, wPos);
		if ("xsd".equals(wPrefix) || "xs".equals(wPrefix)) {
			return null;
		}
		String wName = aType.substring(wPos + 1);
		while (wName.startsWith("_")) {
			wName = wName.substring(1);
		}
		return wName + SUFFIX_STC;
	}

	private final Map<String, Document> pListDom;
	private final Map<String, String> pListComplexType;

	protected CX3ElementNodeDescr(IX3Element aFather, Element aXMlFlow, Map<String, Document> aListDom, Map<String, String> aListOfComplexType,
			CListOfStructure aListOf) {
		super(aFather, aListOf);
		pListDom = aListDom == null ? new HashMap<String, Document>() : aListDom;
		pListComplexType = aListOfComplexType == null ? new HashMap<String, String>() : aListOfComplexType;
	}

	public void addX3Element(IX3Element aElem) {
		if (aElem.getFather() == null) {
			aElem.setFather(this);
		}
		getListElement().add(aElem);
	}

	/**
	 * The restriction of a field: its xsd:simpleType, or the one of the schema it names.
	 */
	public CDescrRestriction findRestriction(Document aDocument, Element aElt) {
		Element wSimple = firstChild(aElt, TAG_SIMPLETYPE);
		String wType = aElt.getAttribute(ATTR_TYPE);
		if (wSimple == null && wType.length() > 0 && aDocument != null) {
			String wTypeName = wType.substring(wType.indexOf(':') + 1);
			Element wSchema = aDocument.getDocumentElement();
			for (Node wNode = wSchema.getFirstChild(); wNode != null && wSimple == null; wNode = wNode.getNextSibling()) {
				if (wNode instanceof Element && localName(wNode).equals(TAG_SIMPLETYPE) && wTypeName.equals(((Element) wNode).getAttribute(ATTR_NAME))) {
					wSimple = (Element) wNode;
				}
			}
		}
		if (wSimple == null) {
			return null;
		}
		Element wRestriction = firstChild(wSimple, TAG_RESTRICTION);
		if (wRestriction == null) {
			return null;
		}
		Element wMaxLength = firstChild(wRestriction, TAG_MAXLENGTH);
		CDescrRestriction wResult = (wMaxLength != null) ? new CDescrRestrictionString(Integer.parseInt(wMaxLength.getAttribute(ATTR_VALUE).trim()))
				: new CDescrRestriction();
		for (Node wNode = wRestriction.getFirstChild(); wNode != null; wNode = wNode.getNextSibling()) {
			if (wNode instanceof Element && localName(wNode).equals(TAG_ENUMERATION)) {
				wResult.addEnumeration(((Element) wNode).getAttribute(ATTR_VALUE));
			}
		}
		return wResult;
	}

	public Map<String, String> getListcomplexType() {
		return pListComplexType;
	}

	public Map<String, Document> getListDom() {
		return pListDom;
	}

	/**
	 * Reads the description: aElt is the xsd:schema of a structure document (its first
	 * xsd:element is the structure) or the xsd:element of the structure.
	 */
	public void init(Element aElt) throws Exception {
		Element wStruct = aElt;
		if (localName(aElt).equals(TAG_SCHEMA)) {
			wStruct = null;
			for (Node wNode = aElt.getFirstChild(); wNode != null; wNode = wNode.getNextSibling()) {
				if (wNode instanceof Element && localName(wNode).equals(TAG_ELEMENT)) {
					Element wElt = (Element) wNode;
					if (wStruct == null) {
						wStruct = wElt;
					}
					if (wElt.getAttribute(ATTR_TYPE).length() > 0) {
						pListComplexType.put(wElt.getAttribute(ATTR_NAME), wElt.getAttribute(ATTR_TYPE));
					}
				}
			}
			if (wStruct == null) {
				throw new IllegalArgumentException("No structure declared in the description [" + aElt.getOwnerDocument().getDocumentURI() + "]");
			}
		}
		initCurrentNode(wStruct);
		getAllStructure().addDescription(this);
		Element wComplex = firstChild(wStruct, TAG_COMPLEXTYPE);
		if (wComplex != null) {
			initSons(wComplex);
		}
	}

	/**
	 * The sons are the xsd:element under the complex type (in its sequence, all or choice).
	 */
	private void initSons(Element aParent) throws Exception {
		for (Node wNode = aParent.getFirstChild(); wNode != null; wNode = wNode.getNextSibling()) {
			if (!(wNode instanceof Element)) {
				continue;
			}
			Element wElt = (Element) wNode;
			if (!localName(wElt).equals(TAG_ELEMENT)) {
				initSons(wElt);
				continue;
			}
			IX3Element wSon;
			if (isRepeated(wElt)) {
				wSon = newTab(wElt);
			} else if (firstChild(wElt, TAG_COMPLEXTYPE) != null || (typeDocName(wElt.getAttribute(ATTR_TYPE)) != null
					&& pListDom.containsKey(typeDocName(wElt.getAttribute(ATTR_TYPE))))) {
				wSon = newNode(wElt);
			} else {
				wSon = newSheet(wElt);
			}
			if (wSon != null) {
				initNewNode(wElt, wSon);
				addX3Element(wSon);
			}
		}
	}

	private static boolean isRepeated(Element aElt) {
		String wMax = aElt.getAttribute(ATTR_MAXOCCURS).trim();
		if (wMax.length() == 0) {
			return false;
		}
		return UNBOUNDED.equals(wMax) || Integer.parseInt(wMax) > 1;
	}

	/**
	 * Names the description after its xsd:element.
	 */
	protected void initCurrentNode(Element aElt) {
		setElementName(aElt.getAttribute(ATTR_NAME));
		if (getElementNameId() == null) {
			setElementNameId(aElt.getAttribute(ATTR_NAME));
		}
	}

	/**
	 * A son just read is indexed in the list of structures.
	 */
	protected void initNewNode(Element aElt, IX3Element aNode) throws Exception {
		getAllStructure().addDescription(aNode);
	}

	/**
	 * The description of a son structure: its own complex type, or the document of its type.
	 */
	protected IX3Element newNode(Element aElement) throws Exception {
		CDescrStructure wStruct = new CDescrStructure(this, aElement, getListDom(), getListcomplexType(), getAllStructure());
		Document wTypeDoc = getListDom().get(String.valueOf(typeDocName(aElement.getAttribute(ATTR_TYPE))));
		if (firstChild(aElement, TAG_COMPLEXTYPE) == null && wTypeDoc != null) {
			wStruct.init(wTypeDoc.getDocumentElement());
			wStruct.setElementName(aElement.getAttribute(ATTR_NAME));
		} else {
			wStruct.init(aElement);
		}
		return wStruct;
	}

	/**
	 * The description of a field.
	 */
	protected IX3Element newSheet(Element aElement) {
		return new CX3DescrElem(this, getAllStructure(), aElement.getAttribute(ATTR_NAME), findRestriction(aElement.getOwnerDocument(), aElement));
	}

	/**
	 * The description of a table: its items are described by its complex type or by the document
	 * of its type.
	 */
	protected IX3Element newTab(Element aElement) throws Exception {
		CDescrStructureTab wTab = new CDescrStructureTab(this, aElement, getListDom(), getListcomplexType(), getAllStructure());
		wTab.init(aElement);
		if (firstChild(aElement, TAG_COMPLEXTYPE) == null && getListDom().containsKey(String.valueOf(typeDocName(aElement.getAttribute(ATTR_TYPE))))) {
			wTab.addX3Element(wTab.newNode(aElement));
		}
		return wTab;
	}

	/**
	 * The description in XML: an element named as the structure holding its sons.
	 */
	@Override
	public Element toXml(CXDomUtils aDom) throws Exception {
		Element wElt = aDom.createElement(getElementName());
		for (IX3Element wSon : getListElement()) {
			wElt.appendChild(wSon.toXml(aDom));
		}
		return wElt;
	}
}
