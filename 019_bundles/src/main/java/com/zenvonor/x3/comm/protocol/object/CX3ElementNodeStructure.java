package com.zenvonor.x3.comm.protocol.object;

import com.ixvodex.util.CXDomUtils;
import com.zenvonor.x3.comm.protocol.object.descr.CX3DescrElem;
import com.zenvonor.x3.comm.protocol.object.descr.CX3ElementNodeDescr;
import com.zenvonor.x3.comm.protocol.object.descr.CDescrStructureTab;

import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * An element with sons: a structure or a table of structures. In the XML form it is an element
 * named as the structure, with its number (ID) and whether it is the root (ROOT), holding its
 * sons. Applying a description orders the sons as the description does and adds those missing.
 */
public abstract class CX3ElementNodeStructure extends CX3ElementNode {

	public static final String ATTR_ID = "ID";
	public static final String ATTR_ROOT = "ROOT";

	private boolean pRoot;

	protected CX3ElementNodeStructure() {
		this(null, null);
	}

	protected CX3ElementNodeStructure(IX3Element aFather, CListOfStructure aListOf) {
		super(aFather, aListOf);
		// Only a node created without father is a root; subclasses and readers may reset it.
		pRoot = (aFather == null);
	}

	protected CX3ElementNodeStructure(IX3Element aFather, String aId, CListOfStructure aListOf) {
		this(aFather, aListOf);
		setId(aId);
	}

	/**
	 * Adds a son; a son without father gets this one.
	 */
	public void addX3Element(IX3Element aElem) {
		// A son that already has a father keeps it, even if that father is another node.
		if (aElem.getFather() == null) {
			aElem.setFather(this);
		}
		getListElement().add(aElem);
	}

	/**
	 * Adds a copy of each son of aFrom (newNodeTab, newNodeElem or newSheet).
	 */
	protected void copySons(CX3ElementNodeStructure aFrom) throws Exception {
		for (IX3Element wSon : aFrom.getListElement()) {
			IX3Element wNew;
			// The table test must come first: a table is also a CX3ElementNodeStructure and would
			// otherwise be copied as a plain structure.
			if (wSon instanceof CX3StructureTab) {
				wNew = newNodeTab(wSon);
			} else if (wSon instanceof CX3ElementNodeStructure) {
				wNew = newNodeElem(wSon);
			} else {
				wNew = newSheet(wSon);
			}
			if (wNew != null) {
				addX3Element(wNew);
			}
		}
	}

	/**
	 * The copy of a structure son.
	 */
	protected IX3Element newNodeElem(IX3Element aStruct) throws Exception {
		// The copy registers in this tree's list and gets a new number; the cast fails for any
		// structure son that is not a CX3Structure.
		CX3Structure wStruct = new CX3Structure(this, getAllStructure());
		wStruct.init((CX3Structure) aStruct);
		return wStruct;
	}

	/**
	 * The copy of a table son.
	 */
	protected IX3Element newNodeTab(IX3Element aStruct) throws Exception {
		CX3StructureTab wTab = new CX3StructureTab(this, aStruct.getId(), getAllStructure());
		wTab.init((CX3StructureTab) aStruct);
		return wTab;
	}

	/**
	 * The copy of a field son.
	 */
	protected IX3Element newSheet(IX3Element aStruct) {
		// Any son that is not a structure must be a field. Its description and id are not copied.
		CX3StructElem wElem = (CX3StructElem) aStruct;
		CX3StructElem wCopy = new CX3StructElem(this, getAllStructure(), wElem.getValue(), wElem.getElementName());
		wCopy.setElementNameId(wElem.getElementNameId());
		wCopy.setIndice(wElem.getIndice());
		wCopy.setX3Type(wElem.getX3Type());
		return wCopy;
	}

	/**
	 * A son described by aDescr is kept, with that description.
	 */
	protected void doAddExistsStructure(IX3Element aItem, IX3Element aDescr, ArrayList<IX3Element> aNewListSon) throws Exception {
		aItem.setDescrElement(aDescr);
		aNewListSon.add(aItem);
	}

	/**
	 * A son the description has and the structure lacks is created empty.
	 */
	protected void doAddMissedStructure(IX3Element aDescr, ArrayList<IX3Element> aNewListSon) throws Exception {
		IX3Element wSon;
		if (aDescr instanceof CDescrStructureTab) {
			wSon = new CX3StructureTab(this, null, getAllStructure());
		} else if (aDescr instanceof CX3ElementNodeDescr) {
			wSon = new CX3Structure(this, getAllStructure());
		} else if (aDescr instanceof CX3DescrElem) {
			// The cast picks the constructor taking a value, not a tracer; the new field has no
			// value and is written as an empty element.
			wSon = new CX3StructElem(this, getAllStructure(), (String) null, aDescr.getElementName());
		} else {
			return;
		}
		wSon.setElementName(aDescr.getElementName());
		wSon.setElementNameId(aDescr.getElementNameId());
		// Set last, after the names: for a structure this in turn builds its sons from the
		// description.
		wSon.setDescrElement(aDescr);
		aNewListSon.add(wSon);
	}

	/**
	 * The son that has the name of aElem (case ignored), or null.
	 */
	public IX3Element getElementFromName(IX3Element aElem) {
		for (IX3Element wSon : getListElement()) {
			// The first son with that name wins; further sons of the same name stay unmatched and
			// end up after the described ones. A null name never matches.
			if (wSon.getElementName() != null && wSon.getElementName().equalsIgnoreCase(aElem.getElementName())) {
				return wSon;
			}
		}
		return null;
	}

	public boolean isRoot() {
		return pRoot;
	}

	public void setRoot(boolean aRoot) {
		pRoot = aRoot;
	}

	@Override
	public void setDescrElement(IX3Element aDescr) throws Exception {
		// Stored before the sons are reordered. Only a structure description reorders; any other
		// is just kept.
		super.setDescrElement(aDescr);
		if (aDescr instanceof CX3ElementNodeDescr) {
			updateStructureSon((CX3ElementNodeDescr) aDescr);
		}
	}

	/**
	 * Sons in the order of the description, each with its description; sons the description does
	 * not know are kept after them.
	 */
	protected void updateStructureSon(CX3ElementNodeDescr aStructDescr) throws Exception {
		// Example: sons B, X, A and description A, B, C give A, B, a new empty C, then X.
		ArrayList<IX3Element> wNewListSon = new ArrayList<IX3Element>();
		ArrayList<IX3Element> wOld = new ArrayList<IX3Element>(getListElement());
		for (IX3Element wDescrSon : aStructDescr.getListElement()) {
			IX3Element wItem = getElementFromName(wDescrSon);
			if (wItem != null) {
				wOld.remove(wItem);
				doAddExistsStructure(wItem, wDescrSon, wNewListSon);
			} else {
				doAddMissedStructure(wDescrSon, wNewListSon);
			}
		}
		wNewListSon.addAll(wOld);
		// Refilled in place rather than replaced, so the list returned by getListElement stays the
		// same object.
		getListElement().clear();
		getListElement().addAll(wNewListSon);
	}

	/**
	 * The element of the structure without its sons.
	 */
	protected Element toXmlFirst(CXDomUtils aDom) {
		Element wElt = aDom.createElement(getElementName());
		// ID is the number in the tree (getX3Id), not the id set by setId; ROOT is written as 1 or
		// 0.
		wElt.setAttribute(ATTR_ID, Integer.toString(getX3Id()));
		wElt.setAttribute(ATTR_ROOT, isRoot() ? "1" : "0");
		return wElt;
	}

	@Override
	public Element toXml(CXDomUtils aDom) throws Exception {
		Element wElt = toXmlFirst(aDom);
		for (IX3Element wSon : getListElement()) {
			Element wSonElt = wSon.toXml(aDom);
			// Sons that give no element are left out.
			if (wSonElt != null) {
				wElt.appendChild(wSonElt);
			}
		}
		return wElt;
	}

	/**
	 * The element of the structure, identified, without its sons.
	 */
	public Element toXmlId(CXDomUtils aDom) {
		return toXmlFirst(aDom);
	}
}
