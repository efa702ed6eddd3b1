/*
 * Abstract base for contracts that answer SData resource requests by passing each operation to ERP
 * hooks that subclasses implement. Each public operation checks that the requested resource kind
 * exists in the schema, calls its hook, and turns a null result into a CXSDataException whose
 * CDiagnosis carries an application code, severity and HTTP status. getResource and getTemplate
 * catch their own failures and return an empty CSDataEntry holding the diagnoses, and throw only
 * when building that entry fails. readCollectionEntry calls getResource once per payload element,
 * and initPage fills a caller-supplied page. The application, dataset and contract name set
 * through constructors or setters form the contract key.
 */
package com.zenvonor.x3.sdata.contract.util;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.zenvonor.x3.shared.bundles.annotation.HandlerThread;
import com.zenvonor.x3.shared.bundles.services.ICommX3Service;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.IPage;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataPayLoad;
import com.zenvonor.x3.shared.sdata.interfaces.request.IPageRequest;
import com.zenvonor.x3.shared.sdata.interfaces.request.IProviderContext;
import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;
import com.zenvonor.x3.shared.sdata.interfaces.request.IResourceRequest;
import com.zenvonor.x3.shared.sdata.interfaces.request.IResourcesRequest;
import com.zenvonor.x3.shared.sdata.request.CResourceRequestGet;
import com.zenvonor.x3.shared.sdata.request.CResourceRequestUpdate;
import com.zenvonor.x3.shared.sdata.syndication.atom.CAtomEntry;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDefs.EHttpStatus;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDiagnosisDefs.EApplicationCode;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDiagnosisDefs.ESDataErrorCode;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDiagnosisDefs.ESeverity;
import com.zenvonor.x3.shared.sdata.syndication.diagnosis.CDiagnosis;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaResourceKind;
import com.zenvonor.x3.shared.sdata.syndication.schema.ISchema;
import com.zenvonor.x3.shared.sdata.syndication.sdata.CSDataEntry;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.CSDataPayload;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.technical.CSDataPayLoadColInfo;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.technical.CSDataStructTechComm;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.technical.CSDataStructTechQuery;
import com.zenvonor.x3.shared.sdata.util.CContractAbstract;
import com.zenvonor.x3.shared.sdata.util.CUrlSegment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class CContractAbstX3 extends CContractAbstract implements IContractAdapterX3 {

	protected ICommX3Service pComX3Service;
	protected String pContractName;
	protected String pDataset;
	protected String pApplication;
	protected String pSpgmId;
	/**
	 * Starts as the null-object tracer so subclasses can trace without null checks; only the
	 * four-argument constructor replaces it, while getTemplate and getResource trace through
	 * getX3Context() instead.
	 */
	protected ITracer pTracer = CTracerNull.getInstance();
	/**
	 * Static, so one page-size limit is shared by every contract instance and subclass.
	 */
	protected static int sMaxPerPage = 100;

	/**
	 * Subclass initialisation hook; this class never calls it, so whoever builds the contract
	 * must.
	 */
	public abstract void init();

	@Override
	public String getKey() {
		return pApplication + "/" + pContractName + "/" + pDataset;
	}

	/**
	 * ERP hooks: each returns the resulting entry, and a null return makes the matching public
	 * wrapper raise a diagnosis.
	 */
	public abstract CAtomEntry createResourceERP(CAtomEntry aEntry, IResourceRequest aRequest) throws CXSDataException;
	public abstract CAtomEntry getResourceERP(String aResourceId, IResourceRequest aRequest) throws CXSDataException;
	public abstract CAtomEntry getTemplateERP(IResourceRequest aRequest) throws CXSDataException;
	public abstract CAtomEntry deleteResourceERP(String aResourceId, IResourceRequest aRequest) throws CXSDataException;
	public abstract CAtomEntry updateResourceERP(CAtomEntry aEntry, IResourceRequest aRequest) throws CXSDataException;
	/**
	 * Nothing is caught here, so an exception from deleteResourceERP reaches the caller unchanged,
	 * unlike getResource and getTemplate.
	 */
	@Override
	public CAtomEntry deleteResource(IResourceRequest request) throws CXSDataException {
     	// An unknown resource kind is a client error (400, severity ERROR) and is rejected before
     	// the ERP is contacted.
     	if (this.getSchema().getResourceKind(request.getResourceKind()) == null) {
     	   CDiagnosis wDiag = new CDiagnosis();
           wDiag.setApplicationCode(EApplicationCode.ERRORDELETE.toString());
           wDiag.setMessage("Resource Read failed :"+request.getResourceKind()+"('"+request.getResourceId()+"')");
           wDiag.setCode(ESDataErrorCode.ResourceKindNotFound);
           wDiag.setSeverity(ESeverity.ERROR.toString());
           wDiag.setStatusCode(EHttpStatus.BADREQUEST.getStatus());
           throw new CXSDataException(wDiag);
     	}
         
        CAtomEntry wEntry = this.deleteResourceERP(request.getResourceId(), request);
		
        // A null result from the ERP is a server error (500, severity FATAL).
        if (wEntry == null) {
           CDiagnosis wDiag = new CDiagnosis();
           wDiag.setApplicationCode(EApplicationCode.ERRORDELETE.toString());
           wDiag.setMessage("Resource Delete failed :"+request.getResourceKind()+"('"+request.getResourceId()+"')");
           wDiag.setCode(ESDataErrorCode.ApplicationDiagnosis);
           wDiag.setSeverity(ESeverity.FATAL.toString());
           wDiag.setStatusCode(EHttpStatus.INTERSERVERROR.getStatus());
           throw new CXSDataException(wDiag);
        }
        
        return wEntry;
	}

	@Override
	public CAtomEntry getTemplate(IResourceRequest request) throws CXSDataException {
		// The try also encloses the validation throws below, so an unknown kind or a null template
		// ends up as an error entry, not a propagated exception.
		try {
			if (this.getSchema().getResourceKind(request.getResourceKind()) == null) {
				CDiagnosis wDiag = new CDiagnosis();
				wDiag.setApplicationCode(EApplicationCode.ERRORGET.toString());
				wDiag.setMessage("Resource Read Template failed :"+request.getResourceKind()+"('"+request.getResourceId()+"')");
				wDiag.setCode(ESDataErrorCode.ResourceKindNotFound);
				wDiag.setSeverity(ESeverity.ERROR.toString());
				wDiag.setStatusCode(EHttpStatus.BADREQUEST.getStatus());
				throw new CXSDataException(wDiag);
			}
			CAtomEntry wEntry = this.getTemplateERP(request);
	        
	        if (wEntry == null) {
	           CDiagnosis wDiag = new CDiagnosis();
	           wDiag.setApplicationCode(EApplicationCode.ERRORGET.toString());
	           wDiag.setMessage("Resource Template failed :"+request.getResourceKind()+"('"+request.getResourceId()+"')");
	           wDiag.setCode(ESDataErrorCode.ApplicationDiagnosis);
	           wDiag.setSeverity(ESeverity.FATAL.toString());
	           wDiag.setStatusCode(EHttpStatus.INTERSERVERROR.getStatus());
	           throw new CXSDataException(wDiag);
	        }
	        // Logs free, total and maximum JVM memory after each successful read.
	        this.getX3Context().getTracer().trace("read Element + [[FreeMem]="+Runtime.getRuntime().freeMemory()+"] + [[totalMem]="+Runtime.getRuntime().totalMemory()+ 
	        		" + [[MaxMem]="+Runtime.getRuntime().maxMemory());
	        ((CSDataEntry)wEntry).setLocalId(request.getResourceId());
	        return wEntry;
		} catch (Exception e) {
			// Error path: a fresh entry is built from the schema; diagnoses of a CXSDataException
			// are copied as they are, and any other exception is wrapped as a FATAL 500 diagnosis
			// with its stack trace.
			CSDataEntry wEntry = null;
			try {
				wEntry = new CSDataEntry(this.getSchema());
				if (e instanceof CXSDataException)
					wEntry.getDiagnosis().addAll(((CXSDataException)e).getListDiagnosis());
				else {
					CDiagnosis wDiag = new CDiagnosis();
					wDiag.setApplicationCode(EApplicationCode.ERRORGET.toString());
					wDiag.setMessage("Resource Template failed :"+request.getResourceKind()+"('"+request.getResourceId()+"') "+e.getMessage());
					wDiag.setCode(ESDataErrorCode.ApplicationDiagnosis);
					wDiag.setSeverity(ESeverity.FATAL.toString());
					wDiag.setStatusCode(EHttpStatus.INTERSERVERROR.getStatus());
					wDiag.setStackTrace(e);
					wEntry.getDiagnosis().add(wDiag);
				}
			    wEntry.setLocalId(request.getResourceId());
			} catch (Exception e2) {
			    CDiagnosis wDiag = new CDiagnosis();
				wDiag.setApplicationCode(EApplicationCode.ERRORGET.toString());
				wDiag.setMessage("Resource Template failed :"+request.getResourceKind()+"('"+request.getResourceId()+"') "+e.getMessage());
				wDiag.setCode(ESDataErrorCode.ApplicationDiagnosis);
				wDiag.setSeverity(ESeverity.FATAL.toString());
				wDiag.setStatusCode(EHttpStatus.INTERSERVERROR.getStatus());
				throw new CXSDataException(wDiag);
			}
			return wEntry;	
		}
	}

	@Override
	@HandlerThread(name="getResource")
	public CAtomEntry getResource(IResourceRequest request) throws CXSDataException {
		// Same flow as getTemplate, plus rewriting of the include parameter before the ERP call.
		try {
		    IRequest aRequest = request.getIRequest();
    	    aRequest.getSDataRequest();
	    	if (this.getSchema().getResourceKind(request.getResourceKind()) == null) {
	            CDiagnosis wDiag = new CDiagnosis();
	            wDiag.setApplicationCode(EApplicationCode.ERRORGET.toString());
	            wDiag.setMessage("Resource Read failed :"+request.getResourceKind()+"('"+request.getResourceId()+"')");
	            wDiag.setCode(ESDataErrorCode.ResourceKindNotFound);
	            wDiag.setSeverity(ESeverity.ERROR.toString());
	            wDiag.setStatusCode(EHttpStatus.BADREQUEST.getStatus());
	            throw new CXSDataException(wDiag);
	    	}
	    	//## transform "include" parameter for children
	    	String aInclude = request.getIRequest().getProviderContext().getInclude();
	    	// transformChildrenInclude returns a rewritten include or null; only a non-null result
	    	// replaces the current one, which is reset first.
	    	if (aInclude != null) {
	    		String aNewInclude = CContractAbstract.transformChildrenInclude(aRequest, aInclude);
	    		if (aNewInclude != null) {
	    			aRequest.getProviderContext().razInclude();
	    			aRequest.getProviderContext().setInclude(aNewInclude);
	    		}
	    	}
	    	//## add Property to Include
	    	CUrlSegment wPropQuery = aRequest.getSDataRequest().getPropertyQuery();
	    	// A property query adds its segment name to the include list, e.g. include "lines"
	    	// with property "customer" becomes "lines,customer".
	    	if (wPropQuery != null) {
	    		String include = aRequest.getProviderContext().getInclude();
	    		aRequest.getProviderContext().setInclude(include+","+wPropQuery.getName());
	    	}
			CAtomEntry wEntry = getResourceERP(request.getResourceId(), request);
	        
	        // A missing entry is reported as ResourceKindNotFound with severity WARNING but status
	        // 500, and the catch below folds it into the returned entry.
	        if (wEntry == null) {
	            CDiagnosis wDiag = new CDiagnosis();
	            wDiag.setApplicationCode(EApplicationCode.ERRORGET.toString());
	            wDiag.setMessage("Resource Read failed :"+request.getResourceKind()+"('"+request.getResourceId()+"') : can't retrieve entry from X3");
	            wDiag.setCode(ESDataErrorCode.ResourceKindNotFound);
	            wDiag.setSeverity(ESeverity.WARNING.toString());
	            wDiag.setStatusCode(EHttpStatus.INTERSERVERROR.getStatus());
	            throw new CXSDataException(wDiag);
	        }
	        this.getX3Context().getTracer().trace("read Element + [[FreeMem]="+Runtime.getRuntime().freeMemory()+"] + [[totalMem]="+Runtime.getRuntime().totalMemory()+ 
	        		" + [[MaxMem]="+Runtime.getRuntime().maxMemory());
	        ((CSDataEntry)wEntry).setLocalId(request.getResourceId());
	        return wEntry;
		} catch (Exception e) {
		    // Unlike getTemplate, this error path prints the stack trace and attaches the original
		    // request to the error entry.
		    CSDataEntry wEntry = null;
		    try {
		        e.printStackTrace();
		        wEntry = new CSDataEntry(this.getSchema());
		        wEntry.setRequest(request.getIRequest());
		        if (e instanceof CXSDataException) 
		            wEntry.getDiagnosis().addAll(((CXSDataException)e).getListDiagnosis());
		        else {
                    CDiagnosis wDiag = new CDiagnosis();
		            wDiag.setApplicationCode(EApplicationCode.ERRORGET.toString());
		            wDiag.setMessage("Resource Read failed :"+request.getResourceKind()+"('"+request.getResourceId()+"') "+e.getMessage());
		            wDiag.setCode(ESDataErrorCode.ApplicationDiagnosis);
		            wDiag.setSeverity(ESeverity.FATAL.toString());
		            wDiag.setStackTrace(e);
		            wDiag.setStatusCode(EHttpStatus.INTERSERVERROR.getStatus());
		            wEntry.getDiagnosis().add(wDiag);
		        }
		        wEntry.setLocalId(request.getResourceId());
		    } catch (Exception e2) {
	            CDiagnosis wDiag = new CDiagnosis();
		        wDiag.setApplicationCode(EApplicationCode.ERRORGET.toString());
		        wDiag.setMessage("Resource Read failed :"+request.getResourceKind()+"('"+request.getResourceId()+"') "+e.getMessage());
		        wDiag.setCode(ESDataErrorCode.ApplicationDiagnosis);
		        wDiag.setSeverity(ESeverity.FATAL.toString());
		        wDiag.setStackTrace(e);
                wDiag.setStatusCode(EHttpStatus.INTERSERVERROR.getStatus());
		        throw new CXSDataException(wDiag);
		    }
		    return wEntry;
		}
	}

    @Override
    public CAtomEntry createResource(IResourceRequest request) throws CXSDataException {
        
    	// Unlike the other operations, this diagnosis sets no HTTP status code.
    	if (this.getSchema().getResourceKind(request.getResourceKind()) == null) {
            CDiagnosis wDiag = new CDiagnosis();
            wDiag.setApplicationCode(EApplicationCode.ERRORPOST.toString());
            wDiag.setMessage("Resource Create failed :"+request.getResourceKind()+" : resourceKind not found in contract");
            wDiag.setCode(ESDataErrorCode.ResourceKindNotFound);
            wDiag.setSeverity(ESeverity.WARNING.toString());
            throw new CXSDataException(wDiag);
    	}
    	
    	CAtomEntry wEntry = null;
    	// The entry to create is taken from the request only when it is a CResourceRequestUpdate.
    	if (request instanceof CResourceRequestUpdate) {
    		wEntry = ((CResourceRequestUpdate)request).getEntry();
    	}
    	
        ((CSDataEntry)wEntry).getSDataPayload().getKey().setX3Key(null);

    	// The X3 key in the incoming payload was cleared just above, so createResourceERP receives
    	// the entry without it.
    	wEntry = createResourceERP(wEntry, request);
        
        if (wEntry == null) {
    		CDiagnosis wDiag = new CDiagnosis();
    		wDiag.setApplicationCode(EApplicationCode.SERVERERROR.toString());
    		wDiag.setMessage("Resource Create failed :"+request.getResourceKind()+" : can't create Entry after receive payload");
    		wDiag.setCode(ESDataErrorCode.ApplicationDiagnosis);
    		wDiag.setSeverity(ESeverity.FATAL.toString());
    		wDiag.setStatusCode(EHttpStatus.INTERSERVERROR.getStatus());
    		throw new CXSDataException(wDiag);    		
        }
		return wEntry;
	}

	@Override
	public CAtomEntry updateResource(IResourceRequest request) throws CXSDataException {
    	CAtomEntry wEntry = null;
    	// Only update requests reach the ERP; any other request type leaves wEntry null and
    	// produces a FATAL 500.
    	if (request instanceof CResourceRequestUpdate) {
    		wEntry = updateResourceERP(((CResourceRequestUpdate)request).getEntry(), request);
    	}
    	
        if (wEntry == null) {
    		CDiagnosis wDiag = new CDiagnosis();
    		wDiag.setApplicationCode(EApplicationCode.ERRORPUT.toString());
    		wDiag.setMessage("Resource Update failed :"+request.getResourceKind()+"('"+request.getResourceId()+"') : can't retreiev Enty from X3");
    		wDiag.setCode(ESDataErrorCode.ApplicationDiagnosis);
    		wDiag.setSeverity(ESeverity.FATAL.toString());
    		wDiag.setStatusCode(EHttpStatus.INTERSERVERROR.getStatus());
    		throw new CXSDataException(wDiag);    		
        }
    	return wEntry;
	}

	/**
	 * Parameters come in application, dataset, contract order, which is not the order getKey uses.
	 */
	public CContractAbstX3(String aApplication, String aDataset, String aContractName) {
		this.pDataset = aDataset;
		this.pContractName = aContractName;
		this.pApplication = aApplication;
	}
	
	/**
	 * Leaves the three names null until the setters are called, so getKey would contain "null"
	 * segments.
	 */
	public CContractAbstX3() {
	}
	
	/**
	 * Delegates the names to the three-argument constructor, then replaces the default null
	 * tracer.
	 */
	public CContractAbstX3(ITracer aTracer, String aApplication,String aDataset,String aContractName){
		this( aApplication, aDataset, aContractName );
		this.pTracer = aTracer;
	}
	
	/**
	 * Builds one get request per payload element, using the element's X3 key and the given
	 * resource kind. Because getResource returns an error entry rather than throwing for most
	 * failures, the result normally holds one entry per element, with the failed ones carrying
	 * diagnoses. A throw from getResource stops the loop.
	 */
	protected List<CAtomEntry> readCollectionEntry( CSDataPayLoadColInfo aPayLoad, IRequest aRequest, String aResourceKind) throws CXSDataException {
		List<CAtomEntry> wListPayloadFeed = new ArrayList<CAtomEntry>();
		for (int i=0;i<aPayLoad.getList().getListElement().size();i++){
			CSDataPayload item = (CSDataPayload) aPayLoad.getList().getListElement().get(i);
			IResourceRequest wResourceget = new CResourceRequestGet(aRequest.getProviderContext(),aResourceKind,item.getKey().getX3Key(),false);
			wListPayloadFeed.add(getResource(wResourceget));
		}
		return wListPayloadFeed;
	}
	/**
	 * Subclass hooks working on id lists and string maps; this class does not call them.
	 */
	public abstract Map<String,String> getUuId(List<String>aIds);
	public abstract void updateUuId(Map<String,String>aUuIds);
	
	@Override
	public IPage initPage(IResourcesRequest request,List<CAtomEntry> pListResource,CSDataStructTechQuery aTechQuery,CSDataStructTechComm aTechComm,List<ISDataPayLoad>aPayloadQueryResponse,IPage aPage){
	    // A request that is not an IPageRequest throws ClassCastException here, which the catch
	    // turns into null.
	    IPageRequest aRequest = (IPageRequest)request;
        try {
			// Returns null for an unknown resource kind, a null schema, or any exception, so
			// callers must check for null.
			if (this.getSchema().getResourceKind(aRequest.getResourceKind()) == null) {
			   return null;
			}
			IPage wPage = aPage;
			IProviderContext wContext = aRequest.getIRequest().getProviderContext();
			
			ISchema wSchema = this.getSchema();
			if (wSchema == null) 
				return null;

			CSchemaResourceKind wRsrc = this.getSchema().getResourceKind(aRequest.getResourceKind());
			wSchema.findCollection(wRsrc.getName());
			pListResource.size();
			// Fills the caller's page in place and returns that same object; the start index comes
			// from the provider context.
			wPage.setResourceKind(aRequest.getResourceKind());
			wPage.setStartIndex(wContext.getStartIndex());
			wPage.setResources(pListResource);
			wPage.setTechComm(aTechComm);
			wPage.setTechQuery(aTechQuery);
			return wPage;
		} catch (Exception e) {
            return null;
		}
	}

	@Override
	public String getContractName() {
		return pContractName;
	}

	/**
	 * Changing any of the three names changes the key that getKey returns.
	 */
	public void setContractName(String pContractName) {
		this.pContractName = pContractName;
	}

	@Override
	public String getDataSet() {
		return pDataset;
	}

	public void setDataSet(String pDataset) {
		this.pDataset = pDataset;
	}

	@Override
	public String getApplicationName() {
		return pApplication;
	}

	public void setApplicationName(String pApplication) {
		this.pApplication = pApplication;
	}

}
