package com.zenvonor.x3.comm.protocol.object;

import com.zenvonor.x3.comm.protocol.object.descr.CDescrStructure;
import com.zenvonor.x3.comm.protocol.object.descr.CX3ElementNodeDescr;
import com.zenvonor.x3.comm.protocol.object.descr.IDescrStructure;
import com.zenvonor.x3.comm.protocol.object.descr.IDescriptionRetreiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Applies the description of a structure to the structures of a tree: the description (document
 * aDomName, "NAME_STC", and the documents of the types it names) is given by the retriever for the
 * solution and folder; traverse gives each structure its description.
 */
public class CX3StructureTraverserDescr {

	private IX3Element pDescrRoot;
	private final Map<String, Document> pDocuments = new HashMap<String, Document>();
	private final String pDomRootName;
	private final String pFolder;
	private final boolean pForced;
	private final CListOfStructure pListOfStructure;
	private final IDescriptionRetreiver pRetriever;
	private Document pRootDom;
	private final String pSolution;

	public CX3StructureTraverserDescr(CListOfStructure aListOfStructure, String aDomName, String aSolution, String aFolder,
			IDescriptionRetreiver aRetriever, boolean aForced) {
		// The traverser works on a copy, so the descriptions it registers stay out of the list of
		// the structure tree.
		pListOfStructure = newListOfStructure(aListOfStructure);
		pDomRootName = aDomName;
		pSolution = aSolution;
		pFolder = aFolder;
		pRetriever = aRetriever;
		pForced = aForced;
	}

	/**
	 * Searches the description of the item among those of the list.
	 *
	 * @return true if found (and given to the item)
	 */
	protected boolean findDescription(CListOfStructure aListOf, IX3Element aItem) throws Exception {
		IX3Element wDescr = aListOf.getStructureDescription(aItem);
		if (wDescr != null) {
			setDescription(aItem, wDescr);
			return true;
		}
		return false;
	}

	public IX3Element getDescrRoot() {
		return pDescrRoot;
	}

	/**
	 * The description documents read, by name.
	 */
	public Map<String, Document> getDocument() {
		return pDocuments;
	}

	public String getDomRootName() {
		return pDomRootName;
	}

	public CListOfStructure getListOfStructure() {
		return pListOfStructure;
	}

	public Document getRootDom() {
		return pRootDom;
	}

	/**
	 * Reads the description and puts its elements in the list of the tree.
	 */
	public void initDescrStructure(String aSolution, String aFolder) throws Exception {
		pDescrRoot = newDescrStructure(aSolution, aFolder);
		if (pDescrRoot != null) {
			addDescription(pDescrRoot);
		}
	}

	private void addDescription(IX3Element aDescr) {
		// Each description element is registered and indexed, fathers before sons.
		pListOfStructure.addStructure(aDescr);
		pListOfStructure.addDescription(aDescr);
		if (aDescr instanceof CX3ElementNodeDescr) {
			for (IX3Element wSon : ((CX3ElementNodeDescr) aDescr).getListElement()) {
				addDescription(wSon);
			}
		}
	}

	/**
	 * Reads the root document, then the documents of the types it names, and so on.
	 */
	protected void initRootDom() throws Exception {
		pRootDom = loadDom(pDomRootName);
		if (pRootDom == null) {
			// Without its root document no description can be made, so reading stops here.
			throw new IllegalStateException("No description [" + pDomRootName + "] in the solution [" + pSolution + "] folder [" + pFolder + "]");
		}
		List<Document> wToScan = new ArrayList<Document>();
		wToScan.add(pRootDom);
		// Breadth-first over the root document and every type document found.
		while (!wToScan.isEmpty()) {
			Document wDoc = wToScan.remove(0);
			// The namespace-aware search finds nothing in a document read without namespaces; then
			// xsd:element is matched by its literal name.
			NodeList wElts = wDoc.getElementsByTagNameNS("*", "element");
			if (wElts.getLength() == 0) {
				wElts = wDoc.getElementsByTagName("xsd:element");
			}
			for (int i = 0; i < wElts.getLength(); i++) {
				String wType = ((Element) wElts.item(i)).getAttribute("type");
				int wPos = wType.indexOf(':');
				// Types without prefix and the built-in xsd: or xs: types have no document of
				// their own.
				if (wPos < 0 || wType.startsWith("xsd:") || wType.startsWith("xs:")) {
					continue;
				}
				// Example: type "tns:__ORDER" gives ORDER, then SUFFIX_STC is appended.
				String wName = wType.substring(wPos + 1);
				while (wName.startsWith("_")) {
					wName = wName.substring(1);
				}
				wName = wName + CX3ElementNodeDescr.SUFFIX_STC;
				// A document already read is not read again, so types naming each other end the
				// loop.
				if (!pDocuments.containsKey(wName)) {
					Document wTypeDoc = loadDom(wName);
					if (wTypeDoc != null) {
						wToScan.add(wTypeDoc);
					}
				}
			}
		}
	}

	private Document loadDom(String aName) {
		Document wDoc = pRetriever.getStructureDescription(aName, pSolution, pFolder, pForced);
		if (wDoc != null) {
			// Only documents found are kept.
			pDocuments.put(aName, wDoc);
		}
		return wDoc;
	}

	/**
	 * The description of the root structure.
	 */
	public CDescrStructure newDescrStructure(String aSolution, String aFolder) throws Exception {
		initRootDom();
		// The description gets every document read, to resolve the types its root names.
		CDescrStructure wDescr = new CDescrStructure(pRootDom.getDocumentElement(), getDocument());
		wDescr.init(pRootDom.getDocumentElement());
		return wDescr;
	}

	/**
	 * The list the traverser works on, holding the elements of aListOfStructure.
	 */
	protected CListOfStructure newListOfStructure(CListOfStructure aListOfStructure) {
		return new CListOfStructure(aListOfStructure);
	}

	protected void setDescription(IX3Element aItem, IX3Element aDescr) throws Exception {
		aItem.setDescrElement(aDescr);
	}

	/**
	 * Gives its description to each structure of the tree that has none (a described structure
	 * describes its sons).
	 */
	public void traverse() throws Exception {
		// Iterates a copy, so registering elements while descriptions are applied cannot break the
		// loop. Fathers come first in the list, so a structure described here has already
		// described its sons, which are then skipped.
		for (IX3Element wItem : new ArrayList<IX3Element>(pListOfStructure.getListStructure())) {
			// Descriptions share the list and are never given a description.
			if (!(wItem instanceof IDescrStructure) && wItem.getDescrElement() == null) {
				findDescription(pListOfStructure, wItem);
			}
		}
	}
}
