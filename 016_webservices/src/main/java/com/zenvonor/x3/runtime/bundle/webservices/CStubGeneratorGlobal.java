package com.zenvonor.x3.runtime.bundle.webservices;

import com.ixvodex.tracecli.ITracer;

/**
 * Générateur de stub global.
 */
@SuppressWarnings("PMD.AbstractClassWithoutAnyMethod")
public class CStubGeneratorGlobal extends CStubGeneratorAbstract {
    /**
     * @param aTracer Trace des appels.
     * @param aServiceStubsImpl Service des stubs W,S,
     */
    CStubGeneratorGlobal(ITracer aTracer, CServiceStubsImpl aServiceStubsImpl) {
        // Adds nothing to the parent; all behaviour comes from CStubGeneratorAbstract.
        super(aTracer, aServiceStubsImpl);
    }

}
