package com.ixvodex.util.xml;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Liste de noeud de type DOM : {@link CLDomNode}</br>
 * Particularité lorsqu'un noeud est inséré l'objet {@link CLDomNodeList} ne reçoit que la référence et n'effectue pas de duplication des noeuds.
 * @see CLDomNode
 * @see CLDomElement */
public class CLDomNodeList implements NodeList, IDescriber, ITraceDescriber {
	static final String LABEL_SIZE = "size";
	ArrayList<CLDomNode> pList;
	ITracer pTracer;

	/** Construit un objet {@link CLDomNodeList} vide
	 * 
	 * @param aTracer
	 *            Tracer utilisé en trace de méthode et exception */
	CLDomNodeList(ITracer aTracer) {
		pList = new ArrayList<CLDomNode>();
		pTracer = aTracer;
	}

	/** Ajoute un noeud DOM en fin de liste (le noeud n'est pas dupliqué)
	 * 
	 * @param aNode
	 *            : noeud DOM inséré en fin de liste */
	void add(CLDomNode aNode) {
		// Stores the reference itself, so a node may appear in several lists and a change to it
		// shows in all of them.
		pList.add(aNode);
	}

	/** Ajoute la liste des noeuds de la Liste passé en paramètre à l'objet courant.
	 * 
	 * @param aList
	 *            : liste des noeud inséré en fin d'objet courant. */
	void addAll(List<CLDomNode> aList) {
		pList.addAll(aList);
	}

	/** Ajoute la liste des noeuds de la Liste passé en paramètre à l'objet courant.
	 * 
	 * @param aNodeList
	 *            liste des noeud inséré en fin d'objet courant. */
	void addAll(CLDomNodeList aNodeList) {
		// Appends in the iteration order of the given list; passing this list to itself would
		// modify it while iterating and fail.
		Iterator<CLDomNode> wNodes = aNodeList.iterator();
		while (wNodes.hasNext()) {
			pList.add(wNodes.next());
		}
	}

	/** Retourne un itérateur sur la liste des noeuds
	 * 
	 * @return itérateur sur la liste des noeuds DOM */
	public Iterator<CLDomNode> iterator() {
		// The iterator reads the internal list directly; adding to this list during iteration
		// makes it fail.
		return pList.iterator();
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, LABEL_SIZE, getLength());
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr(LABEL_SIZE, getLength());
		return aTB;
	}

	/** Retourne le nombre de noeud dans la liste des noeuds */
	@Override
	public int getLength() {
		return pList.size();

	}

	@Override
	public int getLengthOfDescr() {
		// Only the initial capacity of the description buffer; a longer description still fits.
		return 64;
	}

	/** Retourne le noeud d'index donné
	 * 
	 * @param index
	 *            Index du noeud demandé
	 * @return noeud dont l'index est passé en paramètre.
	 * @see org.w3c.dom.NodeList#item(int) */
	@Override
	public Node item(int index) {
		// Unlike the DOM contract, an index out of range throws IndexOutOfBoundsException instead
		// of returning null.
		return pList.get(index);
	}

	/** Retourne le noeud d'index donné
	 * 
	 * @param index
	 *            Index du noeud demandé
	 * @return noeud dont l'index est passé en paramètre. */
	public CLDomNode get(int index) {
		return pList.get(index);
	}

	@Override
	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}
}
