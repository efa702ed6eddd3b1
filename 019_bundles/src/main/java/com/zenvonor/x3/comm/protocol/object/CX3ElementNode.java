package com.zenvonor.x3.comm.protocol.object;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the elements of a structure tree: identity, names, father, description, the list of
 * structures of the tree (the element registers itself in it) and the list of sons (empty for a
 * field).
 */
public abstract class CX3ElementNode extends CXMLDumpObject implements IX3Element {

	private CListOfStructure pAllStructure;
	private IX3Element pDescrElement;
	private String pElementName;
	private String pElementNameId;
	private IX3Element pFather;
	private String pId;
	private final List<IX3Element> pListElement = new ArrayList<IX3Element>();
	private int pX3Id;

	protected CX3ElementNode() {
		this(null, null);
	}

	protected CX3ElementNode(IX3Element aFather, CListOfStructure aListOf) {
		super();
		pFather = aFather;
		// Registration happens in the constructor, so every node, descriptions included, takes a
		// number of its tree before the subclass constructor runs.
		setAllStructure(aListOf == null ? newLisfOfStructure() : aListOf);
	}

	/**
	 * The list of structures created for a tree that has none yet.
	 */
	public CListOfStructure newLisfOfStructure() {
		return new CListOfStructure();
	}

	protected void setAllStructure(CListOfStructure aListOf) {
		pAllStructure = aListOf;
		// Calling this again registers the node in the other list too and gives it a new number;
		// the former list still holds it.
		aListOf.addStructure(this);
		pX3Id = aListOf.nextX3Id();
	}

	@Override
	public CListOfStructure getAllStructure() {
		return pAllStructure;
	}

	@Override
	public IX3Element getDescrElement() {
		return pDescrElement;
	}

	@Override
	public String getElementName() {
		return pElementName;
	}

	@Override
	public String getElementNameId() {
		return pElementNameId;
	}

	@Override
	public IX3Element getFather() {
		return pFather;
	}

	@Override
	public String getId() {
		return pId;
	}

	@Override
	public int getX3Id() {
		return pX3Id;
	}

	/**
	 * The sons of the element, in their order (empty for a field).
	 */
	public List<IX3Element> getListElement() {
		// The live list: updateStructureSon clears and refills it in place, so references to it
		// stay valid.
		return pListElement;
	}

	public boolean hasDescr() {
		return pDescrElement != null;
	}

	@Override
	public void setDescrElement(IX3Element aDescr) throws Exception {
		pDescrElement = aDescr;
	}

	@Override
	public void setElementName(String aName) {
		pElementName = aName;
	}

	@Override
	public void setElementNameId(String aNameId) {
		pElementNameId = aNameId;
	}

	@Override
	public void setFather(IX3Element aFather) {
		pFather = aFather;
	}

	@Override
	public void setId(String aId) {
		pId = aId;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + pElementName + (pId == null ? "" : ", id=" + pId) + "]";
	}
}
