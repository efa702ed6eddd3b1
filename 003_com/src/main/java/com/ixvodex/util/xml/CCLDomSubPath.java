package com.ixvodex.util.xml;

import com.ixvodex.tracecli.ITracer;

import java.util.Iterator;

/* ******************************************************************************************* */
/**
 * 
 * Classe contenant l'évaluation d'un chemin de fils dans un Dom.
 *
 CCLDomSubPath
 * 
 */
class CCLDomSubPath {

	/**
	 * Holds a lookup of one tag name from a start node and hands out the matches one by one across
	 * calls.
	 */
	ITracer pTracer;
	String pSubPath;
	/**
	 * When true the search covers all descendants; otherwise only direct children.
	 */
	boolean pEveryWhere;

	CLDomNode pStartNode = null;

	Iterator<CLDomNode> pFoundNodes = null;

	/* ************************************************************************ */
	/* CONSTRUCTEUR */
	/* ************************************************************************ */

	/* ************************************************************************ */
	/**
	 * Constructeur
	 */
	CCLDomSubPath(final ITracer aTracer, final String aSubPath, final boolean aEveryWhere) {
		pTracer = aTracer;
		pSubPath = aSubPath;
		pEveryWhere = aEveryWhere;
	}

	/* ************************************************************************ */
	/* METHODES */
	/* ************************************************************************ */

	/* ************************************************************************ */
	/** Recherche les fils correspondant au chemin. */
	CLDomNode findFrom(CLDomNode aStartNode) throws CDomException {
		// A null start node is refused with NOT_FOUND_ERR rather than a NullPointerException.
		if (aStartNode == null)
			throw new CDomException(CDomException.NOT_FOUND_ERR, "start node null");

		// Comparison is by equals; a new start node drops the previous iterator so the search
		// restarts.
		if (!aStartNode.equals(pStartNode)) // changement de noeud de démarrage
			pFoundNodes = null;

		pStartNode = aStartNode;

		// With the same start node, a repeat call continues the existing iteration and returns the
		// next match, or null when it is used up.
		if (pFoundNodes == null) {
			CLDomNodeList wNodeList = (pEveryWhere ? findSubChilds(aStartNode) : findChilds(aStartNode));
			pFoundNodes = wNodeList.iterator();
		}
		return hasNext() ? getNext() : null;
	}

	/* ************************************************************************ */
	/** Indique s'il y a encore des noeuds trouvés à fournir. */
	boolean hasNext() {
		return (pFoundNodes != null) && pFoundNodes.hasNext();
	}

	/* ************************************************************************ */
	/** Retourne le prochain noeud trouvé. */
	CLDomNode getNext() {
		// Callers must check hasNext first, since the iterator throws once it is used up.
		return pFoundNodes != null ? pFoundNodes.next() : null;
	}

	/* ************************************************************************ */
	/** Trouve les noeuds fils directs ayant l'étiquette recherchée. */
	private CLDomNodeList findChilds(final CLDomNode aStartNode) {
		return aStartNode.getChildNodesByTagName(pSubPath);
	}

	/** Trouve les noeuds fils et sous fils ayant l'étiquette recherchée. */
	private CLDomNodeList findSubChilds(final CLDomNode aStartNode) {
		return aStartNode.getAllSubNodesByTagName(pSubPath);
	}
}
