package com.zenvonor.x3.runtime.bundle.webservices;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.zenvonor.x3.shared.bundles.CToolClass;

/**
 * Renvoie des informations sur l'utilisation d'un stub.
 */
public class CStubAnalyser extends CToolClass {

    /**
     * Nom de la méthode d'analyse de stub avec traces
     */
    static final String LIB_METHOD_GI = "getInfos";

    /**
     * Générateur du stub.
     */
    private CServiceStubsImpl pServiceStubsImpl;

    /**
     * Trace des appels.
     */
    private ITracer pTracer;

    /**
     * Initialise l'analyseur de stub.
     *
     * @param aServiceStubsImpl Service tools de génération de stub
     * @param aTracer Trace des appels
     */
    CStubAnalyser(ITracer aTracer, CServiceStubsImpl aServiceStubsImpl) {
        // No null checks: a null tracer fails only when traceGetInfos runs.
        pTracer = aTracer;
        pServiceStubsImpl = aServiceStubsImpl;
    }

    /**
     * {@inheritDoc}
     *
     * @see IDescriber#addDescrInSB(StringBuilder)
     */
    public StringBuilder addDescrInSB(StringBuilder aSB) {
        return aSB;
    }

    /**
     * {@inheritDoc}
     *
     * @see ITraceDescriber#addDescrInTB(CTraceBuffer)
     */
    public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
        return aTB;
    }

    /**
     * Analyse le stub.
     *
     * @param aStubId 'CompanyName/ContractName/Major.Minor'
     * @return Résultat de l'analyse du stub
     * @throws Exception Fault d'analyse du stub
     */

    public CStubAnalyserResult getInfos(String aStubId) throws Exception {
        // The report comment is added only when a report is open, so analysis works without one.
        if (isReportOpened()) {
            getReport().addComment("getInfos aStubId=[%s]", aStubId);
        }

        // The result holds the stub id in the class-name slot and fixed text for infos and
        // duration, with an empty log.
        CStubAnalyserResult wResult = new CStubAnalyserResult(aStubId, "infos....", "un certain temps...", "");

        traceGetInfos(wResult);
        return wResult;
    }

    /**
     * Retourne le générateur de stub
     *
     * @return Générateur de stub
     */
    CServiceStubsImpl getServiceStubsImpl() {
        return pServiceStubsImpl;
    }

    /**
     * Trace de l'analyse de stub
     *
     * @param aResult Résultat de l'analyse du stub
     */
    private void traceGetInfos(CStubAnalyserResult aResult) {
        // The debug check is inside this helper, unlike CServiceStubsImpl where callers test it.
        if (pTracer.isTraceDebugOn()) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(LIB_METHOD_GI);
            aResult.addDescrInTB(wTB);
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
    }

}
