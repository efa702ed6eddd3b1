package com.zenvonor.x3.comm.protocol.object;

import com.zenvonor.x3.comm.protocol.object.descr.IDescrStructure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The elements of one structure tree and of its description: every element registers itself
 * here when created. The descriptions are also indexed by name, so that an element finds the
 * description that has its name under a father of the same name.
 */
public class CListOfStructure {

	/**
	 * Names and name ids are indexed under separate prefixes, so a name never finds an element
	 * that has it only as a name id.
	 */
	private static final String PREFIX_NAME = "name_";
	private static final String PREFIX_NAMEID = "nameid_";

	private final List<IX3Element> pListStructure;
	private final Map<String, List<IX3Element>> pMapStructure;
	private int pLastX3Id;

	public CListOfStructure() {
		pListStructure = new ArrayList<IX3Element>();
		pMapStructure = new HashMap<String, List<IX3Element>>();
	}

	/**
	 * A list holding the elements already known by aListOf (its descriptions among them).
	 */
	public CListOfStructure(CListOfStructure aListOf) {
		this();
		if (aListOf != null) {
			// The element list and each indexed list are copied, so what the copy adds leaves
			// aListOf unchanged; the elements themselves are shared.
			pListStructure.addAll(aListOf.pListStructure);
			for (Map.Entry<String, List<IX3Element>> wEntry : aListOf.pMapStructure.entrySet()) {
				pMapStructure.put(wEntry.getKey(), new ArrayList<IX3Element>(wEntry.getValue()));
			}
			// The copy numbers on from the last number of aListOf, so its new elements never reuse
			// a number given there.
			pLastX3Id = aListOf.pLastX3Id;
		}
	}

	/**
	 * Indexes a description by its name and its name id.
	 */
	protected void addMapDescription(IX3Element aItem) {
		if (aItem.getElementName() != null) {
			// Keys are upper-cased here and in getStructureDescription, so a lookup of "Order"
			// finds a description named "ORDER".
			addMapStructure(PREFIX_NAME + aItem.getElementName().toUpperCase(), aItem);
		}
		if (aItem.getElementNameId() != null) {
			addMapStructure(PREFIX_NAMEID + aItem.getElementNameId().toUpperCase(), aItem);
		}
	}

	public void addMapStructure(String aKey, IX3Element aItem) {
		List<IX3Element> wList = pMapStructure.get(aKey);
		if (wList == null) {
			wList = new ArrayList<IX3Element>();
			pMapStructure.put(aKey, wList);
		}
		// Indexing the same element twice under one key keeps one entry.
		if (!wList.contains(aItem)) {
			wList.add(aItem);
		}
	}

	/**
	 * Registers an element of the tree.
	 */
	public void addStructure(IX3Element aItem) {
		if (!pListStructure.contains(aItem)) {
			pListStructure.add(aItem);
		}
	}

	/**
	 * Indexes a description once its names are known.
	 */
	public void addDescription(IX3Element aItem) {
		addMapDescription(aItem);
	}

	public List<IX3Element> getListStructure() {
		return pListStructure;
	}

	public Map<String, List<IX3Element>> getMapstructure() {
		return pMapStructure;
	}

	/**
	 * The element of that id, or null.
	 */
	public IX3Element getStructure(String aId) {
		if (aId == null) {
			return null;
		}
		for (IX3Element wItem : pListStructure) {
			if (aId.equals(wItem.getId())) {
				return wItem;
			}
		}
		return null;
	}

	/**
	 * The description of an element: one of the descriptions indexed under its name (or name id)
	 * that describes it.
	 */
	public IX3Element getStructureDescription(IX3Element aElem) {
		List<IX3Element> wCandidates = new ArrayList<IX3Element>();
		if (aElem.getElementName() != null) {
			addAll(wCandidates, pMapStructure.get(PREFIX_NAME + aElem.getElementName().toUpperCase()));
		}
		if (aElem.getElementNameId() != null) {
			addAll(wCandidates, pMapStructure.get(PREFIX_NAMEID + aElem.getElementNameId().toUpperCase()));
		}
		// Candidates by name come before those by name id; the first that is a description and
		// describes the element wins.
		for (IX3Element wCandidate : wCandidates) {
			if (wCandidate instanceof IDescrStructure && isDescribe((IDescrStructure) wCandidate, aElem)) {
				return wCandidate;
			}
		}
		return null;
	}

	private static void addAll(List<IX3Element> aList, List<IX3Element> aAdded) {
		if (aAdded != null) {
			aList.addAll(aAdded);
		}
	}

	/**
	 * True when the fathers of the description and of the element have the same name (or both have
	 * none).
	 */
	public boolean hasSameFather(IDescrStructure aDescr, IX3Element aElem) {
		IX3Element wDescrFather = aDescr.getFather();
		IX3Element wElemFather = aElem.getFather();
		// Two roots match; a root never matches an element that has a father.
		if (wDescrFather == null || wElemFather == null) {
			return wDescrFather == null && wElemFather == null;
		}
		// Fathers are compared by name only: a description of ITEM under ORDER describes every
		// ITEM whose father is named order, whatever node that father is.
		return sameName(wDescrFather.getElementName(), wElemFather.getElementName());
	}

	/**
	 * True when the description has the name of the element and the same father.
	 */
	protected boolean isDescribe(IDescrStructure aDescr, IX3Element aElem) {
		boolean wSameName = sameName(aDescr.getElementName(), aElem.getElementName())
				|| (aDescr.getElementNameId() != null && sameName(aDescr.getElementNameId(), aElem.getElementNameId()));
		return wSameName && hasSameFather(aDescr, aElem);
	}

	private static boolean sameName(String aName1, String aName2) {
		// A null first name matches nothing, not even another null.
		return aName1 != null && aName1.equalsIgnoreCase(aName2);
	}

	/**
	 * The next number given to a structure of the tree (its ID in the XML form).
	 */
	public int nextX3Id() {
		// Pre-incremented, so in a new list the first element gets 1.
		return ++pLastX3Id;
	}
}
