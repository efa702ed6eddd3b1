package com.ixvodex.util.xml;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CTraverser;
import com.ixvodex.util.ITraverser;

import java.io.Writer;

/** Sérialisateur d'un arbre de type DOM, utilise un {@link CTraverser} pour la parcourir l'arbre </br>
 * Les méthodes surchargées par cette classe sont :<br>
 * {@link #doWhenTraverse (Object, int, When)} appelée pour chaque noeud lors du parcours de l'arbre.
 * @see CLDomNode */
class CLDomNodeSerialiser extends CTraverser implements ITraverser {

	CLDomOutputFormat pOutputFormat;
	CLDomNode pStartNode;
	ITracer pTracer;
	Writer pWriter;

	CLDomNodeSerialiser(ITracer aTracer, CLDomNode aStartNode, Writer aWriter, CLDomOutputFormat aOutputFormat) {
		super();
		pTracer = aTracer;
		pWriter = aWriter;
		pOutputFormat = aOutputFormat;
		pStartNode = aStartNode;
	}

	/** Surcharge de la méthode abstraite de {@link ITraverser}, appelée pour chaque noeud lors du parcours de l'arbre. Les commandes application sont effectuée sur le noeud
	 * indiqué par aValue de type {@link CLDomNode}
	 * 
	 * @param aValue
	 *            : objet contenant le noeud en cours de traitement
	 * @param aIdx
	 *            : niveau hiérarchique dans l'arbre du noeud courant
	 * @param aWhen
	 *            : chronologie par rapport au noeud du traitement demandé (avant les fils, entre les fils, aprés les fils)
	 * @return boolean à <code>true</code> si l'arbre a fini d'étre parcouru (en fin de fils)
	 * @see ITraverser
	 * @see CLDomNode */
	@Override
	public boolean doWhenTraverse(Object aValue, int aIdx, When aWhen) {
		CTraceBuffer wTB;
		try {
			// Each node is written in three stages: its opening before the children, separators
			// between children, and its closing after them.
			if (aWhen == When.START) {
				((CLDomNode) aValue).serializeStart(pWriter, pOutputFormat);
				if (pTracer.traceLevelFilter(10)) {
					wTB = pTracer.popTraceBuffer();
					wTB.appendMethodName("doWhenTraverse");
					((CLDomNode) aValue).addDescrInTB(wTB);
					pTracer.trace(this, 10, wTB);
					pTracer.pushTraceBuffer(wTB);
				}
			} else {
				if (aWhen == When.INTERMEDIATE) {
					((CLDomNode) aValue).serializeIntermediate(pWriter, pOutputFormat);
				} else {
					if (aWhen == When.END) {
						((CLDomNode) aValue).serializeEnd(pWriter, pOutputFormat);
						// Returns true once the closing of the start node is written, so the
						// traversal stops at the end of that subtree.
						if (pStartNode == aValue) {
							return true;/* end of traverse */
						}
					}
				}
			}
		} catch (CException e) {
			return setException(e);
		}
		// False keeps the traversal going to the next node.
		return false; // return false to continue traverse
	}
}
