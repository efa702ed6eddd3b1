package com.ixvodex.util.xml;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CTraverser;
import com.ixvodex.util.ITraverser;

/**
 * Appelé lors de l'opération d'import d'un noeud dans un autre document.
 * Permet de changer le noeud Document (noeud parent) des noeuds composants l'arbre
 * DOM importé.
 *
 */
class CLDomDocumentSwitcher extends CTraverser implements ITraverser {

    //==============================================================
    // Variables membres
    //==============================================================

    ITracer pTracer;
    /**
     * Target document given to every node met during the walk.
     */
    CLDomDocument pNewDocument;

    //==============================================================
    // Constructeur
    //==============================================================
    
    CLDomDocumentSwitcher(ITracer aTracer, CLDomDocument aNewDocument) {
        pTracer = aTracer;
        pNewDocument = aNewDocument;
    }    

    //==============================================================
    // Interface ITraverser
    //==============================================================
    
    /**
     * Operation appelé durant le parcours du noeud importé.
     */
    public boolean doWhenTraverse(Object aValue, int aIdx, When aWhen) {
        // Every visited value must be a CLDomNode; anything else raises ClassCastException.
        CLDomNode wNode = (CLDomNode)aValue;
        wNode.switchOwnerDocument(pNewDocument);
        // The owner is switched on every event, and false keeps the walk going over the whole
        // subtree.
        return false;
    }

}
