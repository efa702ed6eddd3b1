/*
 * Traverser that builds a text dump of a tree: on each START call it appends a newline and the
 * visited node's description to a StringBuilder, and getDump returns that text with any stored
 * exception added at the end. It never asks the walk to stop, so a single traversal covers every
 * node reached.
 */
package com.ixvodex.util.xml;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CTraverser;
import com.ixvodex.util.ITraverser;

/**
 * Construit un dump du document
 *
 */
class CLDomDocumentDumper extends CTraverser implements ITraverser {

    //==============================================================
    // Variables membres
    //==============================================================

    StringBuilder pSB = new StringBuilder(4096);
    ITracer pTracer;

    //==============================================================
    // Constructeurs
    //==============================================================

    CLDomDocumentDumper(ITracer aTracer) {
        pTracer =  aTracer;
    }

    //==============================================================
    // Interface ITraverser
    //==============================================================

    public boolean doWhenTraverse(Object aValue, int aIdx, When aWhen) {
        // Only START calls write anything, so each node appears once even though character nodes
        // are also visited at END.
        if (aWhen == When.START) {
            pSB.append('\n');
            if (aValue instanceof CLDomNode) {
                ((CLDomNode)aValue).addDescrInSB(pSB);
            }
            else {
                // A value that is not a CLDomNode is shown by its class only.
                CStringFacilities.addInStringDescr(pSB, "Class", aValue.getClass());
            }

            // With level-9 tracing on, the current dump length and the node are traced through a
            // borrowed buffer that is pushed back afterwards.
            if (pTracer.traceLevelFilter(9)) {
                CTraceBuffer wTB = pTracer.popTraceBuffer();
                wTB.appendMethodName("doWhenTraverse");
                wTB.appendDescr("PB.size", pSB.length());
                
                if (aValue instanceof CLDomNode) {
                    ((CLDomNode)aValue).addDescrInTB(wTB);
                }
                else {
                    wTB.appendDescr("Class", aValue.getClass());
                }

                pTracer.trace(this, 9, wTB);
                pTracer.pushTraceBuffer(wTB);
            }
            
        }

        // Always false, so the traversal goes on over every node.
        return false;
    }

    //==============================================================
    // Divers
    //==============================================================

    String getDump() {
        // A stored exception, such as the one CLDomDocument.dump sets after a failed walk, is
        // added on its own line after the partial dump.
        if (hasException()) {
            pSB.append('\n')
               .append(getExceptionMiniDescr());
        }
        return pSB.toString();
    }
    
}
