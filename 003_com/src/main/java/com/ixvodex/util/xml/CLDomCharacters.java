/*
 * Base for DOM nodes that carry a single text string, such as comments: it keeps the string in
 * pText, returns it through getData and getNodeValue, and adds it under the label text to both
 * description builders after the parent's fields. Every public CharacterData editing method throws
 * NOT_SUPPORTED_ERR, so only package code can change the text, through replaceNodeValue.
 * traverseNode calls the traverser for this node at START and then at END, then moves on to the
 * following siblings, stopping at the first true result.
 */
package com.ixvodex.util.xml;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CTraverser;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.ITraverser;

import org.w3c.dom.CharacterData;
import org.w3c.dom.DOMException;

/**
 * Calssse abstraitie regroupant la plupart des fonctions des type Node, permettant de contenr
 * du texte. L'objet contient un pointeur sur la chaine de caractr√®re correspondate.
 */
abstract class CLDomCharacters extends CLDomNodeChildable implements CharacterData, IDescriber, ITraceDescriber {
    //==========================================================================
    
    final static String LABEL_TEXT = "text";

    //==============================================================
    // Variables membres
    //==============================================================

    String pText;

    //==============================================================
    // Constructeurs
    //==============================================================
    
    CLDomCharacters(CLDomDocument aLDomDocument, short aNodeType, String aText) {
        // Character nodes have no name, so NO_NAME is passed; aText is stored as given, and null
        // is accepted.
        super(aLDomDocument, aNodeType, NO_NAME);
        pText = aText;
    }

    //==============================================================
    // Interface IDescriber
    //==============================================================

    public StringBuilder addDescrInSB(StringBuilder aSB) {
        // The parent's fields are written first, so the text comes at the end of the description.
        super.addDescrInSB(aSB);
        CStringFacilities.addInStringDescr(aSB, LABEL_TEXT, getNodeValue());
        return aSB;
    }

    //==============================================================
    // Interface ITraceDescriber
    //==============================================================

    public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
        super.addDescrInTB(aTB);
        aTB.appendDescr(LABEL_TEXT, getNodeValue());
        return aTB;
    }

    //==============================================================
    // Interface CharacterData
    //==============================================================

    public void appendData(String arg) throws DOMException {
        // Editing through the DOM API is refused here and in each other CharacterData mutator of
        // this class; package code uses replaceNodeValue instead.
        throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "not supported in CLDom");
    }

    public void deleteData(int offset, int count) throws DOMException {
        throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "not supported in CLDom");
    }

    public String getData() throws DOMException {
        return pText;
    }

    public int getLength() {
        // A null text gives -1 rather than 0, which keeps it apart from an empty text; for "abc"
        // the result is 3.
        return pText != null ? pText.length() : -1;
    }

    public String getNodeValue() {
        return pText;
    }

    boolean hasData() throws DOMException {
        // False for both null and "", so only a text of at least one character counts as data.
        return pText != null && pText.length() > 0;
    }

    public void insertData(int offset, String arg) throws DOMException {
        throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "not supported in CLDom");
    }

    public void replaceData(int offset, int count, String arg) throws DOMException {
        throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "not supported in CLDom");
    }

    void replaceNodeValue(String aText) {
        // Replaces the text with no check; a null here makes getLength return -1 and hasData
        // return false.
        pText = aText;
    }

    public void setData(String data) throws DOMException {
        throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "not supported in CLDom");
    }

    public String substringData(int offset, int count) throws DOMException {
        throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "not supported in CLDom");
    }

    //==============================================================
    // Interface Visitor
    //==============================================================

    public boolean traverseNode(CTraverser aTraverser, int aLevel) throws CException {

        boolean wTraversingResult = false;

        //==============================================================
        // Cas standard de parcours d'un noeud (hors ceux contenant
        // des neouds)
        // Appel de la visit sur le node "Pustat"
        wTraversingResult = aTraverser.doWhenTraverse(this, aLevel, ITraverser.When.START);
        // The traverser reports a failure by storing an exception instead of throwing it, so the
        // exception is rethrown here before any further call.
        if (aTraverser.hasException()) {
            aTraverser.throwException();
        }

        // A true result from the START call means stop: the END call is skipped, no sibling is
        // visited, and true goes back to the caller.
        if (!wTraversingResult) {
            wTraversingResult = aTraverser.doWhenTraverse(this, aLevel, ITraverser.When.END);
            if (aTraverser.hasException()) {
                aTraverser.throwException();
            }
            
            // Siblings are visited at the same level only when neither call asked to stop, and
            // their result becomes this node's result.
            if (!wTraversingResult) {
                //==============================================================
                // Visite du noeud suivant, c'est a dire le sibling si on a
                wTraversingResult = traverseSiblingNodes(aTraverser, aLevel);
            }
        }

        return wTraversingResult;
    }
}
