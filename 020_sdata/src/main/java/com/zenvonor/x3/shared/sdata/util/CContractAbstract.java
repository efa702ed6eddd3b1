/*
 * Serves as the shared base for contract adapters: it builds and caches a schema, answers
 * collection reads and runs services, while subclasses supply the schema XML, the payload queries,
 * the pages and the service calls. getSchema and getSchemaRequest build pSchema from getX3Schema
 * through createSchema, and getSchemaRequest rebuilds it on every call while dev mode is on, which
 * is the default. getResources expands a "$children" include and checks the where clause against
 * the schema. It then asks getListPayload for payload items, sorts them into paging data,
 * communication data and data entries, and hands them to initPage. execService passes
 * CServiceRequest entries to execServiceERP and turns a null result into a not-found diagnosis.
 */
package com.zenvonor.x3.shared.sdata.util;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXStringUtils;
import com.zenvonor.x3.comm.protocol.object.CXMLDumpObject;
import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.IContractAdapter;
import com.zenvonor.x3.shared.sdata.interfaces.IPage;
import com.zenvonor.x3.shared.sdata.interfaces.IResource;
import com.zenvonor.x3.shared.sdata.interfaces.IResources;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataContext;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataPayLoad;
import com.zenvonor.x3.shared.sdata.interfaces.ITransaction;
import com.zenvonor.x3.shared.sdata.interfaces.request.IAdapterRequest;
import com.zenvonor.x3.shared.sdata.interfaces.request.ILinkPageRequest;
import com.zenvonor.x3.shared.sdata.interfaces.request.IPageRequest;
import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;
import com.zenvonor.x3.shared.sdata.interfaces.request.IResourcesRequest;
import com.zenvonor.x3.shared.sdata.interfaces.request.ISchemaRequest;
import com.zenvonor.x3.shared.sdata.interfaces.request.IServiceRequest;
import com.zenvonor.x3.shared.sdata.interfaces.request.ITransactionRequest;
import com.zenvonor.x3.shared.sdata.request.CSchemaImportRequest;
import com.zenvonor.x3.shared.sdata.request.CSchemaRequest;
import com.zenvonor.x3.shared.sdata.request.CServiceRequest;
import com.zenvonor.x3.shared.sdata.syndication.CSyndicationBase;
import com.zenvonor.x3.shared.sdata.syndication.atom.CAtomEntry;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDiagnosisDefs;
import com.zenvonor.x3.shared.sdata.syndication.defs.CSchemaDefs;
import com.zenvonor.x3.shared.sdata.syndication.diagnosis.CDiagnosis;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchema;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaProperty;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaResourceKind;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaRole;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaService;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaType;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaTypeCollection;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaTypeResource;
import com.zenvonor.x3.shared.sdata.syndication.schema.ISchema;
import com.zenvonor.x3.shared.sdata.syndication.sdata.CSDataEntry;
import com.zenvonor.x3.shared.sdata.syndication.x3.schema.CXSchemaProperty;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.CSDataPayload;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.technical.CSDataStructTechComm;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.technical.CSDataStructTechQuery;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.technical.CSDataTech;

import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;

public abstract class CContractAbstract extends CXMLDumpObject 
									   implements IContractAdapter {
	
	/**
	 * Cached schema, null until getSchema, getSchemaRequest or setSchema fills it;
	 * createSchema(ISchema,String) reads its types from here, so it must be set before that call.
	 */
	protected ISchema 					pSchema    ;
	/**
	 * Milliseconds held as text; toXml parses it with 0 as the fallback, so a null or non-numeric
	 * value is shown as the epoch.
	 */
	protected String pTimeStamp                    ;
	/**
	 * Starts true, so schema requests rebuild the schema on every call until setDevMode(false) is
	 * called.
	 */
	private   boolean pDevMode = true;
	
	/**
	 * Returns the comma-joined names of the CHILD properties of the request's resource kind when
	 * ainclude is "$children" in any case, for example "lines,notes"; any other include, or a kind
	 * with no child properties, gives null. ainclude must not be null.
	 */
	public static String transformChildrenInclude(IRequest arequest,String ainclude) throws CXSDataException 
	{
		ISchema aSchema = arequest.getAdapter().getSchema();
		String  aNewInclude = null;
		
		if (ainclude.equalsIgnoreCase("$children"))
		{
		
			CSchemaResourceKind wRsrc2 = aSchema.getResourceKind(arequest.getResourceKind());
			CSchemaTypeResource wTypeR = (CSchemaTypeResource)wRsrc2.getType();	
			for (CSchemaProperty item : wTypeR.getProperties()) 
			{
				if (item.getRelationship() == CSchemaDefs.ERelationShip.CHILD)
				{
					if (aNewInclude == null)
					{
						aNewInclude = item.getName();
					}
					else
					{
						aNewInclude = aNewInclude+","+item.getName();
					}
				}
			}
		}
		return aNewInclude;
	}
	
	@Override
	public String toXml (CXDomUtils aDom) {
        Element wElt;
        Element aElt;
        
        // The name element is left empty; only the dev flag and the timestamp carry text.
        wElt = aDom.createElement("contract");
        aElt = aDom.createElement("name");
    	wElt.appendChild(aElt);
    	aElt = aDom.createElement("devmod");
    	aElt.setTextContent(Boolean.toString(pDevMode));
    	wElt.appendChild(aElt);
    	aElt = aDom.createElement("timestamp");
    	Calendar wCal = Calendar.getInstance();
    	// Calendar.getTime().toString() renders the instant in the JVM's default time zone.
    	wCal.setTimeInMillis(CXStringUtils.strToLong(pTimeStamp, 0L));
    	aElt.setTextContent(wCal.getTime().toString());
    	wElt.appendChild(aElt);
        StringWriter wString = new StringWriter();
    	flushElement(wElt, wString, true);
    	return wString.toString();
    }
	
	@X3Context
	public  ISDataContext getX3Context() 
	{
		// Returns null in this class, so any use of the context needs a subclass override.
		return null;
	}
	
	public CContractAbstract() {	
	}
	
	/**
	 * The tracer is not stored.
	 */
	public CContractAbstract(ITracer aTracer) {
	}

	/**
	 * Subclasses return the resulting entry, or null, which execService reports as a failed
	 * service.
	 */
	public abstract CAtomEntry execServiceERP(CAtomEntry aAtomEntry,IServiceRequest aRequest) throws CXSDataException;	

	@Override
	public CAtomEntry execService(IServiceRequest aRequest) throws CXSDataException 
	{
		
		CAtomEntry wEntry =  null;
		
		// Only a CServiceRequest reaches the ERP call; every other request type keeps a null entry
		// and gets the diagnosis below.
		if (aRequest instanceof CServiceRequest)
		{
			wEntry =  execServiceERP(((CServiceRequest)aRequest).getEntry(),aRequest); 
		}
		
		if (wEntry == null)
		{
			// A null result is reported as a WARNING with HTTP 404 and the ResourceKindNotFound
			// code, not as a server error.
			CDiagnosis wDiag = new CDiagnosis ();
	        wDiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.ERRORGET.toString());
	        wDiag.setMessage("Service failed :" + aRequest.getService().getName());
	        wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.ResourceKindNotFound);
	        wDiag.setSeverity(CDiagnosisDefs.ESeverity.WARNING.toString());
	        wDiag.setStatusCode(HttpURLConnection.HTTP_NOT_FOUND);
	        throw new CXSDataException(wDiag);
		}
	
		return wEntry; 
	}
	
	public abstract IResource createFailedResource();
	
	/**
	 * With byProperty true the request still holds the parent resource kind and its property
	 * query, because getResources changes them only after this call.
	 */
	public abstract IPayloadQuery getListPayload(IResourcesRequest request,
												 boolean           byProperty ) throws CXSDataException;
	
	public abstract IPage initPage(IResourcesRequest    request         ,
											   List<CAtomEntry> listResource,
											   CSDataStructTechQuery itemQuery,
											   CSDataStructTechComm techComm,
											   List<ISDataPayLoad> listPayload,
											   IPage nextPage);
	
	
	/**
	 * Reads one page of a collection in this order: expand "$children", validate the where clause,
	 * resolve any property query to its collection type, fetch payloads, then build the page and
	 * overwrite its paging numbers.
	 */
	@Override
	public IResources getResources(IResourcesRequest aRequest, IPage aPage) throws CXSDataException {
		List<CAtomEntry > pListResource = new ArrayList<CAtomEntry >();
		
		// The cast needs every request passed here to also implement IPageRequest; any other
		// request throws ClassCastException.
		IPageRequest request= (IPageRequest) aRequest;

		boolean isLinked = (aRequest instanceof ILinkPageRequest);
		String linkingInfo = null;
		if (isLinked)
		{
			linkingInfo = ((ILinkPageRequest)aRequest).getQueryLinkfilter();
		}
		
		String 					wResourceName  				 = request.getResourceKind();
		List<ISDataPayLoad>            pListpayload  = null;
		int wRowCount =0;
		int wStartIndex = 0;
		int wRawLenght = 0;
		CSchemaResourceKind wRsrc = this.getSchema().getResourceKind(wResourceName);
		String aInclude = request.getIRequest().getProviderContext().getInclude();
		
		// Unlike transformChildrenInclude, the expanded list is written back into the provider
		// context, and an empty string replaces "$children" when the kind has no child properties.
		if (aInclude != null && aInclude.equalsIgnoreCase("$children"))
		{
			CSchemaResourceKind wRsrc2 = this.getSchema().getResourceKind(aRequest.getIRequest().getResourceKind());
			CSchemaTypeResource wTypeR = (CSchemaTypeResource)wRsrc2.getType();
			String aNewInclude = null;
			for (CSchemaProperty item : wTypeR.getProperties()) 
			{
				if (item.getRelationship() == CSchemaDefs.ERelationShip.CHILD)
				{
					if (aNewInclude == null)
					{
						aNewInclude = item.getName();
					}
					else
					{
						aNewInclude = aNewInclude+","+item.getName();
					}
				}
			}
			if (aNewInclude != null)
			{
				aRequest.getIRequest().getProviderContext().setInclude(aNewInclude);
			}
			else
			{
				aRequest.getIRequest().getProviderContext().setInclude("");
			}
		}
		IRequest wRequest = request.getIRequest();
		String wWhere = wRequest.getProviderContext().getWhere();
		// The where clause is checked before any payload is fetched, so an unsupported filter
		// costs no call into the subclass.
		if (!isQueryWhereSupported(wWhere, wRsrc))
		{
				CDiagnosis wDiag = new CDiagnosis ();
		        wDiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.ERRORGET.toString());
		        wDiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
		        wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.BadWhereSyntax);
		        wDiag.setMessage("Collection Get Failed : Query not supported");
		        throw new CXSDataException(wDiag);
	
		}
		// A property query points the read at a collection property of one resource; it is
		// resolved against the resource kind of the inner request.
		CUrlSegment wPropQuery   = wRequest.getSDataRequest().getPropertyQuery();
		
				
		// call localspecific methods
		CSDataStructTechComm wTechComm = null;
		IPayloadQuery wPayloadQuery = null;
		ISchema wSchema = this.getSchema();
		wRequest.getResourceId();
		
		if (wPropQuery != null)
		{
			String aPropertyName = wPropQuery.getName();
			CSchemaResourceKind wRsrcKind = wSchema.getResourceKind(wRequest.getResourceKind());
			CSchemaTypeResource wTypeRsrc = (CSchemaTypeResource)wRsrcKind.getType();	
			CSchemaProperty wProperty = wTypeRsrc.getProperty(aPropertyName);
			
			// The property must exist and be a CXSchemaProperty, and its type must be a
			// collection; otherwise the same BadWhereSyntax diagnosis is thrown.
			if (wProperty == null || !(wProperty instanceof CXSchemaProperty))
			{
				CDiagnosis wDiag = new CDiagnosis ();
		        wDiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.ERRORGET.toString());
		        wDiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
		        wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.BadWhereSyntax);
		        wDiag.setMessage("Collection Get Failed : Query not supported");
		        throw new CXSDataException(wDiag);
			}	
			
			CSchemaType wType = wProperty.getType();
			if (!(wType instanceof CSchemaTypeCollection))
			{
				CDiagnosis wDiag = new CDiagnosis ();
		        wDiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.ERRORGET.toString());
		        wDiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
		        wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.BadWhereSyntax);
		        wDiag.setMessage("Collection Get Failed : Query not supported");
		        throw new CXSDataException(wDiag);
				
			}
			wPayloadQuery = getListPayload(request, true);
			// After the payload call, the request is switched to the collection's type name and
			// the property query is cleared, so later steps see a plain collection read.
			request.getIRequest().setResourceKind(((CSchemaTypeCollection)wType).getName());
			request.getIRequest().getSDataRequest().clearPropertyQuery();
			
			
		}
		else
		{
			// An unknown resource kind, or no schema at all, returns null instead of throwing.
			if (wSchema != null && wSchema.getResourceKind(wResourceName) != null)
			{
				wPayloadQuery = getListPayload(request, false);
			}
			else
			{
				return null;
			}
		}
	
		
		// getListPayload must return a non-null query here; a null item list only yields an empty
		// page.
		pListpayload = wPayloadQuery.getListPayloadEntry();
		CSDataStructTechQuery wItemQuery = null;
		CSDataTech wtechCol = null;
		
		if (pListpayload!= null)
		{
			// Items are matched in this order and the first matching type wins; only CSDataPayload
			// items become entries, and the technical items only feed the paging and communication
			// values.
			for (ISDataPayLoad item : pListpayload) 
			{
				CSDataEntry wEntry = new CSDataEntry(wSchema);
				wEntry.setProviderContext(aRequest.getIRequest().getProviderContext());
				wEntry.setRequest(request.getIRequest());
				if ( item instanceof CSDataStructTechQuery) {
					wItemQuery = (CSDataStructTechQuery)item;
					// If several query items arrive, the last one sets the counts; with none,
					// start index, total and page size all stay 0.
					wRowCount = wItemQuery.getTotalResult();
					wStartIndex = wItemQuery.getStartIndex();
					wRawLenght = wItemQuery.getItemPerpage();
					continue;
				}
				if ( item instanceof CSDataStructTechComm) {
					wTechComm = (CSDataStructTechComm)item;
					continue;
				}
				if ( item  instanceof CSDataTech) {
					wtechCol = (CSDataTech)item;
					continue;
				}
				if (item instanceof CSDataPayload)
				{
					wEntry.setSDataPayload((CSDataPayload) item);
					pListResource.add(wEntry);
				}
			
			}
		}
		// initPage receives the full payload list, technical items included; the setters below
		// then overwrite whatever paging values it set.
		IPage wPage = initPage(request, pListResource, wItemQuery, wTechComm,pListpayload,aPage);
		wPage.setStartIndex(wStartIndex);
		wPage.setTotalCount(wRowCount);
		wPage.setItemsPerPage(wRawLenght);
		wPage.setPrecedence(request.getIRequest().getProviderContext().getPrecedence());
		// The communication item is set only when one arrived, so a page built without one keeps
		// what initPage gave it.
		if (wTechComm != null)
		{
			wPage.setTechComm(wTechComm);
		}
		return wPage;
	}
	
	/**
	 * Splits the clause on single spaces and validates word by word; null or empty clauses pass,
	 * and a null resource kind fails. In "customer.name eq 'X' and amount gt 5" the dotted word at
	 * index 0 is walked segment by segment, while "amount" at index 4 and the other words are
	 * looked up as plain property names.
	 */
	private boolean isQueryWhereSupported(String aWhereClause,CSchemaResourceKind wrsrc) throws CXSDataException
	{
		if (aWhereClause == null || aWhereClause.length() == 0) return true;
		
		String[] listOfString = aWhereClause.split(" ");
		if (wrsrc != null)
		{
			boolean canFilter = true;
			boolean wresult = true;
			CSchemaTypeResource wType = (CSchemaTypeResource)wrsrc.getType();
			for (int i=0;i<listOfString.length;i++)
			{
				String item = listOfString[i];
				
				
				CSchemaProperty wProp = null;
				String[] listProp = item.split("\\.");
				
				// dotted property paths are checked in the property position of each "prop op value" triple
				// (a triple and the "and"/"or" after it take four words)
				if (item.contains(".") && listProp != null && listProp.length != 0  && i%4 ==0)
				{
					// Each segment must exist and be filterable, or be a CXSchemaProperty
					// reference; a failure throws a diagnosis instead of returning false.
					boolean stop = false;
					 canFilter = true;
					CSchemaType wTypeCurrent = wType;
					for (int j =0; listProp!= null && j<listProp.length && canFilter;j++)
					{
						String itemProp = listProp[j]; 
						if (wTypeCurrent instanceof CSchemaTypeResource)
						{
							wProp = ((CSchemaTypeResource)wTypeCurrent).getProperty(itemProp);
							if (wProp == null)
							{
								canFilter = false;
								CDiagnosis wDiag = new CDiagnosis ();
						        wDiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.ERRORGET.toString());
						        wDiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
						        wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.BadWhereSyntax);
						        wDiag.setMessage("Collection Get Failed : Query not supported (can't find property ["+itemProp+"])");
						        throw new CXSDataException(wDiag);
							}
							canFilter = wProp.isCanFilter();
							if (wProp instanceof CXSchemaProperty)
							{
								canFilter = canFilter || ((CXSchemaProperty)wProp).isReference();
							}
							if (!canFilter)
							{
								CDiagnosis wDiag = new CDiagnosis ();
						        wDiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.ERRORGET.toString());
						        wDiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
						        wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.BadWhereSyntax);
						        wDiag.setMessage("Collection Get Failed : Query not supported (can't filter property ["+itemProp+"])");
						        throw new CXSDataException(wDiag);
							}
							wTypeCurrent = wProp.getType();
						}
						else if (wTypeCurrent instanceof CSchemaTypeCollection)
						{
							// A collection segment is resolved by its type name without the "sc:"
							// prefix to a resource kind, whose type becomes the next segment's
							// context.
							String wRsrc = ((CSchemaTypeCollection)wTypeCurrent).getName().replace("sc:", "");
							CSchemaResourceKind wRsrcK = this.getSchema().getResourceKind(wRsrc);
							if (wRsrcK == null)
							{
								canFilter = false;
								CDiagnosis wDiag = new CDiagnosis ();
						        wDiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.ERRORGET.toString());
						        wDiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
						        wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationDiagnosis);
						        wDiag.setMessage("Collection Get Failed : Query not supported (can't find resource for "+wRsrc+")");
						        throw new CXSDataException(wDiag);
							}
							wTypeCurrent = wRsrcK.getType();
						}
					}
					wresult = wresult && canFilter;
				}
				else
				{
					// Non-dotted words that name no property, such as operators and values, are
					// ignored; a word that names a non-filterable property makes the result false.
					wProp = wType.getProperty(item);
					if (wProp != null)
					{
						wresult=wresult && wProp.isCanFilter();
					}
				}
			}
			return wresult;
		}
		return false;
	}
	
	public  abstract List<String> getX3Schema();
	
	public   abstract ISchema createSchema(List<String> xmlFlow) throws CXSDataException;

	/**
	 * Builds a schema for one resource kind, or for a service when no kind matches; errors from
	 * the kind lookup are swallowed and count as "not a resource". The name must resolve to one of
	 * the two, or getName below fails on null.
	 */
	public       ISchema	createSchema(ISchema aSchema ,String aResourceName) throws CXSDataException
	{
		
		String atargetnameSpace = aSchema.getTargetNameSpace();
		CSchemaRole wResourceKind = null;
		boolean isresource = false;
		try
		{
			wResourceKind = aSchema.getResourceKind(aResourceName);
			isresource = (wResourceKind != null);
		}catch(Exception e)
		{
			
		}
		
		if (wResourceKind == null)
		{
			wResourceKind = aSchema.getServiceName(aResourceName);
		}
		
		
		// The new schema is stamped with the current time.
		CSchema wNewSchema = new CSchema(this, Calendar.getInstance().getTime());
		wNewSchema.setTargetNameSpace(atargetnameSpace);
		if (isresource)
		{
			Map<String, CSchemaResourceKind> wListRsrcKind = new TreeMap<String, CSchemaResourceKind>();
			wListRsrcKind.put(((CSchemaResourceKind)wResourceKind).getName(), (CSchemaResourceKind)wResourceKind);
			wNewSchema.setResourceKinds(wListRsrcKind);
		}
		else
		{
			List<CSchemaService> wListRsrcKind = new ArrayList<CSchemaService>();
			wListRsrcKind.add((CSchemaService)wResourceKind);
			wNewSchema.setOperationServices(wListRsrcKind);
		}
		
		for (CSchemaType item : pSchema.getTypes()) 
		{
			// Types are taken from pSchema, not from aSchema, by substring match: kind "ORDER"
			// also pulls in a type named "ORDERLINE".
			if (item.getName().contains(wResourceKind.getName()))
			{
				wNewSchema.addType(item);
				// A type's schema is added only when it is registered among its own sub-schemas
				// and its id differs from the schema of the chosen kind.
				if (item.getSchema() != null && item.getSchema().getListSubSchema().values().contains(item.getSchema()) && !wResourceKind.getSchema().getId().equals(item.getSchema().getId()))
				{
					wNewSchema.addSchema(item.getSchema().getId(), item.getSchema());
				}
				
				List<CSchemaProperty> listProp = null;
				if (item instanceof CSchemaTypeResource)
				{
					listProp = ((CSchemaTypeResource)item).getProperties();
				}
				
				// add the schemas of the property types
				if (listProp != null)
					{
					for (CSchemaProperty prop : listProp) {
						if (prop.getType() != null && prop.getType().getSchema() != null)
						{
							wNewSchema.addSchema(prop.getType().getSchema().getId(), prop.getType().getSchema());
						}
					}
				}
				
			}
			
		}
		
		
		
		return wNewSchema;
	}

	public    ISchema createImportSchema(ISchema aSchema ,String aResourceName) throws CXSDataException
	{
        // Delegates to pSchema, which getSchema(ISchemaRequest) fills before calling this.
        return pSchema.getSubSchema(aResourceName);

	}
	
	@Override
	public ISchema getSchema() throws  CXSDataException 
	{
	
		// Built once; a null XML flow returns null and leaves pSchema unset, so the next call
		// tries again.
		if (pSchema == null)
		{
			List<String>  wXmlFlow = getX3Schema();
			if (wXmlFlow == null) return null;
			pSchema = createSchema(wXmlFlow);
		}
		
	
		return pSchema;
	}

	@Override
	public ISchema getSchemaRequest() throws  CXSDataException 
	{
	
		// Same lazy build, but dev mode forces a rebuild on every call, replacing the schema that
		// getSchema returns.
		if (pSchema == null ||isDevMode())
		{
			List<String>  wXmlFlow = getX3Schema();
			if (wXmlFlow == null) return null;
			pSchema = createSchema(wXmlFlow);
		}
		
	
		return pSchema;
	}
	
	@Override
	public ISchema getSchema(ISchemaRequest aRequest) throws  CXSDataException 
	{
	
		// Both branches cast to CSchemaRequest, so the request must be one; import requests get a
		// sub-schema, all others get a single-kind extract.
		if (pSchema == null || isDevMode())
		{
			getSchemaRequest();
		}
		if (pSchema != null)
		{
			if (aRequest instanceof CSchemaImportRequest)
			{
				return createImportSchema(pSchema, ((CSchemaRequest)aRequest).getIRequest().getResourceKind());
			}
			else
			{
			 return createSchema(pSchema, ((CSchemaRequest)aRequest).getIRequest().getResourceKind());
			}
		}
		return null;
	}
	
	public void setSchema(ISchema aSchema)
	{
		pSchema = aSchema ;
	}

	
	
	
	@Override
	public ITransaction openTransaction(ITransactionRequest request) throws CXSDataException {
		// Returns null in this class; subclasses that support transactions must override it.
		return null;
	}

	@Override
	public CSyndicationBase transform(IAdapterRequest request, CSyndicationBase body) throws CXSDataException {
		// Returns null in this class, with no transformed body.
		return null;
	}

	@Override
	public boolean isDevMode() {
		return pDevMode;
	}
	/**
	 * Turning dev mode off makes schema requests reuse the cached schema.
	 */
	public void setDevMode(boolean pDevMode) {
		this.pDevMode = pDevMode;
	}

	public String getTimeStamp() {
		return pTimeStamp;
	}

	public void setTimeStamp(String pTimeStamp) {
		this.pTimeStamp = pTimeStamp;
	}

	
	
	

	
}
