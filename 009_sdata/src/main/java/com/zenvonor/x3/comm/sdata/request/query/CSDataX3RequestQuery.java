/*
 * Builds a paged read request for one resource, sends it to the remote X3 side in a single call,
 * and turns the reply into a list of payload objects. execute picks a page size, builds four root
 * structures (technical comm, query, filter, and an empty payload describing the target structure)
 * and hands them to sendCallRemote, then passes the reply to getResult. The getResutlApplicative
 * override unpacks the returned structure list: the second entry carries query technical data and
 * the last entry carries the rows. The collection type is looked up from the schema on first use
 * and cached in pColType. Subclasses supply the program id.
 */
package com.zenvonor.x3.comm.sdata.request.query;

import com.ixvodex.util.CXStringUtils;
import com.ixvodex.x3.comm.client.ixvodex.pool.CIxvodexPoolReply;
import com.zenvonor.x3.comm.protocol.object.CX3Structure;
import com.zenvonor.x3.comm.protocol.object.CX3StructureTab;
import com.zenvonor.x3.comm.protocol.object.CX3StructureXmlContext;
import com.zenvonor.x3.comm.protocol.object.IX3Element;
import com.zenvonor.x3.comm.sdata.request.CSDataX3RequestStc;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.IContractAdapter;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataPayLoad;
import com.zenvonor.x3.shared.sdata.interfaces.request.IProviderContext;
import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDefs;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDiagnosisDefs;
import com.zenvonor.x3.shared.sdata.syndication.diagnosis.CDiagnosis;
import com.zenvonor.x3.shared.sdata.syndication.schema.ISchema;
import com.zenvonor.x3.shared.sdata.syndication.sdata.CSDataEntry;
import com.zenvonor.x3.shared.sdata.syndication.x3.schema.CXSchemaTypeCollection;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.CSDataEntryX3;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.CSDataPayload;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.technical.CSDataStructErr;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.technical.CSDataStructTechCol;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.technical.CSDataStructTechComm;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.technical.CSDataStructTechFilter;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.technical.CSDataStructTechQuery;

import java.util.ArrayList;
import java.util.List;

public abstract class CSDataX3RequestQuery extends CSDataX3RequestStc {

    /**
     * Service config key for the fallback page size; execute passes 10 to strToInt alongside this
     * property's value.
     */
    private static String DEFAULTMAXITEMPERPAGE = "runtime.bundle_sdata.query.default.maxitem";

    /**
     * When true, execute flags the query as a linking query and passes linkParam as its link
     * index.
     */
    boolean isLinked;
    String linkParam;

    /**
     * Cache for getCollectionType; a failed lookup leaves it null, so the schema is searched again
     * on the next call.
     */
    CXSchemaTypeCollection pColType = null;

    public CSDataX3RequestQuery(boolean isLinked, String linkParam, IRequest aRequest) {
        super(aRequest);
        this.isLinked = isLinked;
        this.linkParam = linkParam;
    }

    /**
     * Returns the payloads built from the reply; any failure surfaces as a CXSDataException
     * carrying a diagnosis.
     */
    public List<ISDataPayLoad> execute() throws CXSDataException {
        List<ISDataPayLoad> wListResult = new ArrayList<ISDataPayLoad>();
        try {
            IProviderContext wContext = this.getRequest().getProviderContext();
            wContext.getUserName();
            wContext.getPassWord();
            // Starting page size from configuration; the chain below may replace it.
            int defaultItemMaxQuery = CXStringUtils.strToInt(this.getX3Context().getServiceConfig().getProperty(DEFAULTMAXITEMPERPAGE), 10);

            IContractAdapter contract = this.getRequest().getAdapter();

            ISchema wSchema = contract.getSchema();
            CSDataEntry wentrySend = new CSDataEntry(wSchema);
            wentrySend.setProviderContext(wContext);

            CXSchemaTypeCollection wColl = this.getCollectionType();

            String pStructureLine = this.getStcCode();

            // A positive count from the request wins, then the collection's max query entries,
            // then its linking query entries, each only if non-zero; e.g. count 0 and max entries
            // 50 give a page size of 50.
            if (wContext.getCount() > 0) {
                defaultItemMaxQuery = wContext.getCount();
            } else if (wColl.getMaxQueryEntries() != 0) {
                defaultItemMaxQuery = wColl.getMaxQueryEntries();
            } else if (wColl.getLinkingQueryEntries() != 0) {
                defaultItemMaxQuery = wColl.getLinkingQueryEntries();
            }

            List<Object> wList = new ArrayList<Object>();   //list of ASD for the call to sendCallRemote
            //Techcomm
            CSDataStructTechComm wAsdTechComm = new CSDataStructTechComm();   // Techomm
            wAsdTechComm.setElementName(CSDataEntryX3.TECHCOMM);
            wAsdTechComm.setContractAdpater(this.getRequest());
            this.initTechComm(this.getRequest(), wAsdTechComm);

            CX3StructureXmlContext wStructureContext = new CX3StructureXmlContext(contract.getDataSet(), contract.getApplicationName(), this.getX3Context().getResourceManagerService());
            //get the building class that will store field Name
            CSDataPayload wEmptyPayload = CSDataPayload.getSDataPayload(pStructureLine, wentrySend, this.getRequest(), wStructureContext, false);

            if (wEmptyPayload == null) {
                CDiagnosis Diag = new CDiagnosis(CDiagnosisDefs.ESDataErrorCode.ResourceKindNotFound);
                Diag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
                Diag.setApplicationCode(CDiagnosisDefs.EApplicationCode.SERVERERROR.toString());
                Diag.setMessage("execute: Can't retrieve X3 SData structure " + pStructureLine);
                throw new CXSDataException(Diag);
            }

            //filter
            CSDataStructTechFilter wAsdTechFilter = new CSDataStructTechFilter(wEmptyPayload.getDescrElement(), this.getRequest());// payload Element
            wAsdTechFilter.setElementName(CSDataEntryX3.TECHFILTER);

            // query

            CSDataStructTechQuery wAsdTechQuery = new CSDataStructTechQuery(wentrySend, wEmptyPayload.getDescrElement(), wEmptyPayload.getElementSDataRsrcName(), wEmptyPayload.getElementName());
            wAsdTechQuery.setElementName(CSDataEntryX3.TECHQUERY);
            wAsdTechQuery.setContractAdpater(this.getRequest());
            wAsdTechQuery.setWhere(wContext.getWhere());
            wAsdTechQuery.setOrder(wContext.getOrderBy());
            wAsdTechQuery.setStartIndex(wContext.getStartIndex());
            // Count and items per page are both set to the single page size chosen above.
            wAsdTechQuery.setCount(defaultItemMaxQuery);
            wAsdTechQuery.setItemPerpage(defaultItemMaxQuery);

            if (isLinked == true) {
                wAsdTechQuery.setLnkflag(1);
                wAsdTechQuery.setLnkqueryIndex(linkParam);
            } else {
                wAsdTechQuery.setLnkflag(0);

            }
            // All four structures go out as roots of the call, in the order they are added to
            // wList below.
            wAsdTechComm.setRoot(true);
            wAsdTechQuery.setRoot(true);
            wAsdTechFilter.setRoot(true);
            wEmptyPayload.setRoot(true);

            wList.add(wAsdTechComm);
            wList.add(wAsdTechQuery);
            wList.add(wAsdTechFilter);
            wList.add(wEmptyPayload);

            CIxvodexPoolReply wReply = sendCallRemote(wList);

            // A missing reply or a reply not marked OK is fatal; an explicit authorization refusal
            // maps to UNAUTHORIZED, everything else to INTERSERVERROR, and the message is null
            // when there was no reply at all.
            if (wReply == null || wReply.isOk() == false) {

                CDiagnosis wDiag = new CDiagnosis();
                wDiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.CANTGET.toString());
                wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationDiagnosis);
                wDiag.setSeverity(CDiagnosisDefs.ESeverity.FATAL.toString());
                if (wReply != null && wReply.isAutorized() == false) {
                    wDiag.setStatusCode(CDefs.EHttpStatus.UNAUTHORIZED.getStatus());
                } else {
                    wDiag.setStatusCode(CDefs.EHttpStatus.INTERSERVERROR.getStatus());
                }
                wDiag.setMessage(wReply != null ? wReply.getMessage() : null);
                wDiag.setStackTraceStr("Error CRUDT " + wReply);

                throw new CXSDataException(wDiag);
            } else {
                wListResult.addAll(getResult(wReply, wentrySend));

            }
            return wListResult;
        } catch (Exception e) {

            e.printStackTrace();
            if (e instanceof CXSDataException) {
                throw (CXSDataException) e;
            } else {
                CDiagnosis wDiag = new CDiagnosis();
                wDiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.CANTGET.toString());
                wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationDiagnosis);
                wDiag.setSeverity(CDiagnosisDefs.ESeverity.FATAL.toString());

                wDiag.setStatusCode(CDefs.EHttpStatus.INTERSERVERROR.getStatus());
                wDiag.setMessage("can't Read list of Key ");

                throw new CXSDataException(wDiag);
            }
        }

    }

    @Override
    protected String findStcCode() {
        if (this.getCollectionType() != null) {
            return this.getCollectionType().getStcColCode();
        }
        return null;
    }

    @Override
    protected String getAction() {
        return "R"; //reading
    }

    /**
     * Searches the schema by the resource's name; subclasses override this with their own lookup.
     */
    public CXSchemaTypeCollection getCollectionType() {
        if (this.pColType == null) {
            this.pColType = (CXSchemaTypeCollection) this.getSchema().findCollection(this.getRsrc().getName());
        }
        return this.pColType;
    }

    @Override
    protected CSDataPayload getResutlApplicative(CSDataStructTechComm atechComm, List<CX3Structure> wResult, CSDataEntry aEntry, CX3StructureXmlContext aContext, List<ISDataPayLoad> wListResult) throws CXSDataException {

        CSDataStructTechQuery wTechQuery = new CSDataStructTechQuery(aEntry);
        wTechQuery.setElementName(CSDataEntryX3.TECHQUERY);
        if (wResult.size() > 1) {
            for (IX3Element itemTech : wResult.get(1).getListElement()) {
                wTechQuery.addX3Element(itemTech);
            }
        }
        wListResult.add(wTechQuery);

        // With fewer than two structures, each error from the technical comm becomes a diagnosis;
        // the level string is parsed with 1 passed as fallback, and ERROR or FATAL levels get
        // status 500.
        if (wResult.size() < 2) {

            CSDataStructTechComm wtechComm = atechComm;
            List<CSDataStructErr> pListOfError = wtechComm.getErr();
            List<CDiagnosis> pListOfDiag = new ArrayList<CDiagnosis>();

            for (CSDataStructErr item : pListOfError) {
                CDiagnosis wDiag = new CDiagnosis();
                wDiag.setApplicationCode(item.getErrId());
                wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationDiagnosis);
                wDiag.setMessage("getResutlApplicative: " + item.getErrMes());
                wDiag.setSeverity(CDiagnosisDefs.ESeverity.toSeverity(CXStringUtils.strToInt(item.getErrLev(), 1)).toString());

                if (wDiag.getSeverity().equals(CDiagnosisDefs.ESeverity.ERROR.toString()) || wDiag.getSeverity().equals(CDiagnosisDefs.ESeverity.FATAL.toString())) {
                    wDiag.setStatusCode(500);
                }
                pListOfDiag.add(wDiag);
            }
            // All collected diagnoses are thrown together in one exception.
            if (pListOfError != null) {
                CXSDataException wExcep = new CXSDataException();
                wExcep.setListDiagnosis(pListOfDiag);
                throw wExcep;
            }
        }

        // Two structures means no data section, so nothing more is added.
        if (wResult.size() < 3) {
            return null;
        }

        // The last structure holds the results: each structure row of a table element becomes a
        // payload, and each directly nested structure becomes a technical column entry.
        CX3Structure wLastStruct = wResult.get(wResult.size() - 1);
        IContractAdapter contract = this.getRequest().getAdapter();
        CSDataEntry wEntryBuild = new CSDataEntry(contract.getSchema());
        wEntryBuild.setRequest(this.getRequest());
        CX3StructureXmlContext wStructContext = new CX3StructureXmlContext(contract.getDataSet(), contract.getApplicationName(), this.getX3Context().getResourceManagerService());

        CSDataPayload wPayLoad = null;

        for (IX3Element item : wLastStruct.getListElement()) {
            if (item instanceof CX3StructureTab) {
                for (IX3Element rowItem : ((CX3StructureTab) item).getListElement()) {
                    if (rowItem instanceof CX3Structure) {
                        wPayLoad = CSDataPayload.getSDataPayload((CX3Structure) rowItem, wEntryBuild, this.getRequest(), wStructContext);
                        wListResult.add(wPayLoad);
                    }

                }

            } else if (item instanceof CX3Structure) {
                CSDataStructTechCol wTech = new CSDataStructTechCol((CX3Structure) item, null, wEntryBuild, null, this.getRequest());
                wListResult.add(wTech);

            }

        }

        return null;
    }

    @Override
    protected void init() {
        super.init();
    }

}
