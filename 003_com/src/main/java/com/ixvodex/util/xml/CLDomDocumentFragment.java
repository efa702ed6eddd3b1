/*
 * Document fragment: a CLDomDocument built with the DOCUMENT_FRAGMENT_NODE type and sharing all
 * its behaviour; without a tracer it uses CTracerNull.getInstance().
 */
package com.ixvodex.util.xml;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;

public class CLDomDocumentFragment extends CLDomDocument {

    //==============================================================
    // Constructeurs
    //==============================================================

    public CLDomDocumentFragment() {
        this(CTracerNull.getInstance());
    }

    public CLDomDocumentFragment(ITracer aTracer) {
        // Appel au constructeur explicite
        super(aTracer, DOCUMENT_FRAGMENT_NODE);
    }
}
