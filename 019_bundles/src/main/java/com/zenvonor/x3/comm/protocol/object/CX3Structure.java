package com.zenvonor.x3.comm.protocol.object;

import com.ixvodex.util.CXDomUtils;

import java.io.StringWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An X3 structure: named fields, structures and tables of structures, exchanged with X3 in its
 * XML form (a CLOB parameter of a sub-program). A structure is built by reading that XML, by
 * copying another structure, or field by field.
 */
public class CX3Structure extends CX3ElementNodeStructure {

	public static final String ATTR_TAB = "TAB";
	public static final String ATTR_IND = "IND";
	public static final String ATTR_TYP = "TYP";

	/**
	 * Size (in KB) of the CLOB that receives the XML form, -1 when not given.
	 */
	private int pMaxXmlClobSize = -1;

	public CX3Structure() {
		super();
	}

	public CX3Structure(IX3Element aFather, CListOfStructure aListOf) {
		super(aFather, aListOf);
	}

	/**
	 * The structure written in aXmlFlow (its XML form).
	 */
	public CX3Structure(Element aXmlFlow) throws Exception {
		super();
		init(aXmlFlow);
	}

	/**
	 * The XML form of the structure (null when it cannot be written).
	 */
	public String DumpXml() {
		try {
			Element wElt = toXml(new CXDomUtils());
			StringWriter wWriter = new StringWriter();
			flushElement(wElt, wWriter, false);
			return wWriter.toString();
		} catch (Exception e) {
			// Any failure while building or writing gives null, so getXmlFlow returns null too.
			return null;
		}
	}

	public int getMaxXmlClobSize() {
		return pMaxXmlClobSize;
	}

	public void setMaxXmlClobSize(int aMaxXmlClobSize) {
		pMaxXmlClobSize = aMaxXmlClobSize;
	}

	/**
	 * The XML form of the structure.
	 */
	public String getXmlFlow() {
		return DumpXml();
	}

	/**
	 * Reads the structure from its XML form: an element holding ID/ROOT is a structure (a table
	 * with TAB="1"), any other element is a field.
	 */
	protected void init(Element aXmlFlow) throws Exception {
		setElementName(aXmlFlow.getNodeName());
		// The XML form carries one name, used both as name and as name id.
		setElementNameId(aXmlFlow.getNodeName());
		// The ROOT attribute overrides the flag set from having no father.
		setRoot("1".equals(aXmlFlow.getAttribute(ATTR_ROOT)));
		readSons(this, aXmlFlow);
	}

	private void readSons(CX3ElementNodeStructure aNode, Element aXmlFlow) throws Exception {
		for (Node wNode = aXmlFlow.getFirstChild(); wNode != null; wNode = wNode.getNextSibling()) {
			// Text, whitespace and comments between elements are skipped.
			if (!(wNode instanceof Element)) {
				continue;
			}
			Element wElt = (Element) wNode;
			IX3Element wSon;
			// Only the presence of ID matters: its value is not read, and the new node takes the
			// next number of this tree, so numbers are given again on reading.
			if (wElt.hasAttribute(ATTR_ID)) {
				CX3ElementNodeStructure wStruct;
				if ("1".equals(wElt.getAttribute(ATTR_TAB))) {
					wStruct = new CX3StructureTab(aNode, null, getAllStructure());
				} else {
					wStruct = new CX3Structure(aNode, getAllStructure());
				}
				wStruct.setRoot("1".equals(wElt.getAttribute(ATTR_ROOT)));
				// Each structure is created, and so numbered, before its sons, giving the tree's
				// list a father-first order that traverse relies on.
				readSons(wStruct, wElt);
				wSon = wStruct;
			} else {
				CX3StructElem wElem = new CX3StructElem(aNode, getAllStructure(), wElt.getTextContent(), wElt.getNodeName());
				if (wElt.hasAttribute(ATTR_IND)) {
					// A non-numeric IND throws NumberFormatException, which ends the reading.
					wElem.setIndice(Integer.parseInt(wElt.getAttribute(ATTR_IND)));
				}
				if (wElt.hasAttribute(ATTR_TYP)) {
					wElem.setX3Type(wElt.getAttribute(ATTR_TYP));
				}
				wSon = wElem;
			}
			wSon.setElementName(wElt.getNodeName());
			wSon.setElementNameId(wElt.getNodeName());
			// A son is attached only after its own sons are read.
			aNode.addX3Element(wSon);
		}
	}

	/**
	 * Copies aStruct: its names, then its sons.
	 */
	protected void init(CX3Structure aStruct) throws Exception {
		// Names and id first; the copied sons then register in this node's list with new numbers.
		initCurrent(aStruct);
		copySons(aStruct);
	}

	/**
	 * Takes the names, id and root flag of aStruct.
	 */
	protected void initCurrent(CX3ElementNodeStructure aStruct) throws Exception {
		setElementName(aStruct.getElementName());
		setElementNameId(aStruct.getElementNameId());
		setId(aStruct.getId());
		setRoot(aStruct.isRoot());
	}
}
