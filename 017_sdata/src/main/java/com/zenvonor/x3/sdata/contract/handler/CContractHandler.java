/*
 * Serves SData HTTP verbs against an X3 contract. Each public verb handler reads the request kind
 * and passes it to a private worker. The worker builds a request object from the provider context,
 * calls the contract adapter, sets the reply status and returns Atom/SData content. On failure it
 * returns a CDiagnosis-based error through getErrorMessage. Kinds a verb does not handle go to the
 * base class's GET handling. Operation services marked as technical build an X3 web client URL
 * from configuration, the folder's solution and the posted entry. They return that URL either as a
 * reply redirect or written into a payload property.
 */
package com.zenvonor.x3.sdata.contract.handler;

import com.ixvodex.util.CXStringUtils;
import com.ixvodex.util.rsrc.CXRsrcUrlAddressX3;
import com.ixvodex.util.rsrc.IXRsrcUrlAddressX3;
import com.zenvonor.x3.comm.protocol.object.IX3Element;
import com.zenvonor.x3.sdata.contract.request.CPageRequest;
import com.zenvonor.x3.sdata.contract.syndication.CPageThreads;
import com.zenvonor.x3.shared.bundles.pool.IServerHost;
import com.zenvonor.x3.shared.bundles.pool.IX3Folder;
import com.zenvonor.x3.shared.bundles.pool.IX3Solution;
import com.zenvonor.x3.shared.bundles.x3world.CSolution;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.IContent;
import com.zenvonor.x3.shared.sdata.interfaces.IContractAdapter;
import com.zenvonor.x3.shared.sdata.interfaces.IPage;
import com.zenvonor.x3.shared.sdata.interfaces.IResources;
import com.zenvonor.x3.shared.sdata.interfaces.request.IProviderContext;
import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;
import com.zenvonor.x3.shared.sdata.interfaces.request.IResourceRequest;
import com.zenvonor.x3.shared.sdata.interfaces.request.IResourcesRequest;
import com.zenvonor.x3.shared.sdata.interfaces.request.ISDataRequestSData;
import com.zenvonor.x3.shared.sdata.interfaces.services.IServiceResourceManagerSData;
import com.zenvonor.x3.shared.sdata.request.CResourceRequestGet;
import com.zenvonor.x3.shared.sdata.request.CResourceRequestUpdate;
import com.zenvonor.x3.shared.sdata.request.CSchemaImportRequest;
import com.zenvonor.x3.shared.sdata.request.CSchemaRequest;
import com.zenvonor.x3.shared.sdata.request.CServiceRequest;
import com.zenvonor.x3.shared.sdata.request.CTransactionRequest;
import com.zenvonor.x3.shared.sdata.syndication.atom.CAtomCategory;
import com.zenvonor.x3.shared.sdata.syndication.atom.CAtomEntry;
import com.zenvonor.x3.shared.sdata.syndication.defs.CAtomDefs;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDefs;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDiagnosisDefs;
import com.zenvonor.x3.shared.sdata.syndication.diagnosis.CDiagnosis;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaProperty;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaResourceKind;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaService;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaType;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaTypeResource;
import com.zenvonor.x3.shared.sdata.syndication.schema.ISchema;
import com.zenvonor.x3.shared.sdata.syndication.sdata.CSDataEntry;
import com.zenvonor.x3.shared.sdata.syndication.sdata.CSDataFeed;
import com.zenvonor.x3.shared.sdata.syndication.sdata.CSDataLink;
import com.zenvonor.x3.shared.sdata.syndication.x3.schema.CXSchema;
import com.zenvonor.x3.shared.sdata.syndication.x3.schema.CXSchemaResourceKind;
import com.zenvonor.x3.shared.sdata.syndication.x3.schema.CXSchemaService;
import com.zenvonor.x3.shared.sdata.syndication.x3.schema.CXSchemaTypeResource;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.CSDataEntryX3;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.CSDataPayLoadSheet;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.CSDataPayload;
import com.zenvonor.x3.shared.sdata.util.CSDataAbstractHandler;
import com.zenvonor.x3.shared.sdata.util.CSDataUtil;

import java.util.Date;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Verb dispatcher for contract requests; every worker reaches the contract only through
 * aRequest.getAdapter(), so the adapter must already be bound to the request before any verb
 * handler runs.
 */
public class CContractHandler extends CSDataAbstractHandler {

	/**
	 * Configuration key for the public bridge server name; when the current endpoint matches it,
	 * the redirect uses the public web server and port instead of the internal ones.
	 */
	private static final String X3BRIDGESERVERPUB= "runtime.bundle_main.x3bridge.public.server";
	/**
	 * Configuration keys read from the service config for the internal and public web server host
	 * and port; constructionRedirectWeb requires both server keys and tolerates missing ports.
	 */
	private static final String X3WEBSERVER = "runtime.bundle_main.x3web.server";
	private static final String X3WEBSERVERPUB= "runtime.bundle_main.x3web.public.server";
	private static final String X3WEBPORT = "runtime.bundle_main.x3web.port";
	private static final String X3WEBPORTPUB = "runtime.bundle_main.x3web.public.port";
	/**
	 * Configuration key for the language set on the redirect URL; when it is absent, "ENG" is
	 * used.
	 */
	private static final String DEFAULTLANG = "runtime.bundle_sdata.default.lang";
	
	/**
	 * Tag value that, together with a technical service, sends an operation to
	 * executeOperationServiceRedirect instead of the adapter.
	 */
	private static final String UI_REDIRECT = "uiRedirect";


	/**
	 * Generate Url dedicated to redict Web X3
	 * @param aRequest
	 * @param wSchemaService
	 * @return
	 * @throws CXSDataException
	 */
	private String constructionRedirectWeb (IRequest aRequest,CXSchemaService wSchemaService) throws CXSDataException {
		IProviderContext wProviderContext = aRequest.getProviderContext();
		IXRsrcUrlAddressX3 wAddressX3gen = CXRsrcUrlAddressX3.newCXRsrcUrlAddressX3 ();
		
		// All five settings are read on each call, so configuration changes are seen without
		// restarting the handler.
		String wServerWeb = getX3Context().getServiceConfig().getProperty(X3WEBSERVER);
		String wServerWebPort = getX3Context().getServiceConfig().getProperty(X3WEBPORT);
		String wServerBridgeValid = getX3Context().getServiceConfig().getProperty(X3BRIDGESERVERPUB);
		String wServerWebPub = getX3Context().getServiceConfig().getProperty(X3WEBSERVERPUB);
		String wServerWebPubPort = getX3Context().getServiceConfig().getProperty(X3WEBPORTPUB);
		
		// Only the two web server names are mandatory; a missing bridge name or port does not stop
		// the URL from being built.
		if (wServerWeb== null || wServerWebPub == null)
		{
			CDiagnosis wDiag = new CDiagnosis();
			wDiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.UNSUPPORTED.toString());
			wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationNotFound);
			wDiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
			wDiag.setStatusCode(CDefs.EHttpStatus.INTERSERVERROR.getStatus());
			wDiag.setMessage("$sercice error : can't retrieve web server for generate redirection URL (see configuration)");
			throw  new CXSDataException(wDiag);
		}
		
		// The comparison ignores case; a null configured bridge name never matches, so the
		// internal server and port are then chosen.
		String wServeurBridge = aRequest.getCurrentEndPointNameServer();
		if (wServeurBridge.equalsIgnoreCase(wServerBridgeValid)) {
			wAddressX3gen.setServer(wServerWebPub);
			// The -1 passed here is the fallback value given to strToInt for a missing or
			// non-numeric port.
			wAddressX3gen.setPort(CXStringUtils.strToInt(wServerWebPubPort, -1));
		} else {
			wAddressX3gen.setServer(wServerWeb);
			wAddressX3gen.setPort(CXStringUtils.strToInt(wServerWebPort, -1));
		}
		String wLangDefault = getX3Context().getServiceConfig().getProperty(DEFAULTLANG);
		if (wLangDefault == null) {
			wLangDefault = "ENG";
		}
		wAddressX3gen.setLang(wLangDefault);
		
		// The folder is looked up by the request's application and dataset; its solution supplies
		// the processing server, solution name and supervisor version used in the URL.
		IX3Folder wFolder = getX3Context().getResourceManagerService().getX3Folder(aRequest.getApplication(), aRequest.getDataSet());

		IX3Solution wSolution = wFolder.getSolution();
		List<IServerHost> wListServeurHost = wSolution.getListServerHost();
		// With no server host configured on the solution, no URL can be built, and the method
		// returns null instead of throwing.
		if (wListServeurHost == null || wListServeurHost.size() == 0) {
			return null;
		}
		// Only the first host of the list is used, and it must be a CSolution.CServerHost for the
		// cast to succeed.
		CSolution.CServerHost wServeurHost = (CSolution.CServerHost) wListServeurHost.get(0);

		wAddressX3gen.setTrtSrvHost(wServeurHost.getServerAddr());
		wAddressX3gen.setTrtSrvPort(wServeurHost.getPort());
		wAddressX3gen.setSolution(wSolution.getName());
		wAddressX3gen.setFolder(wFolder.getFolderName());
		wAddressX3gen.setSupVers(wSolution.getSuperviseurVersion());
		// A null service fails this instanceof test, so it also yields a null URL.
		if ( wSchemaService instanceof CXSchemaService) {
			String function= wSchemaService.getX3Function();
			String variante = wSchemaService.getX3Variante();
			wAddressX3gen.setFonction(function);
			wAddressX3gen.setVariante(variante);
		} else {
			return null;
		}

		// When the request carries a body, the key of the X3 record comes from the entry being
		// posted instead of from the URI.
		Document  wDomEntry = aRequest.getProviderContext().getXmlRequest();
		
		if (wDomEntry != null) {
			
			// The entry is built from the adapter schema without a resource kind, then filled from
			// the root element of the request document.
			CSDataEntry wEntry = new CSDataEntryX3(aRequest.getAdapter().getSchema());
			wEntry.setRequest(aRequest);
			wEntry.fromXml(wDomEntry.getDocumentElement());
			CSchemaTypeResource wType = (CSchemaTypeResource) wSchemaService.getType();
			if (wType instanceof CXSchemaTypeResource) {
				// The property marked with the technical tag "x3webReference" names the payload
				// element that holds the key; with no such property the name stays null and no key
				// is set.
				CSchemaProperty aProperty = ((CXSchemaTypeResource) wType).getPropertyFromSerpTechnical("x3webReference");
				String aElementName=null;
				if (aProperty!=null)
					aElementName = aProperty.getName();
				String wValue = getValuesElement(wEntry.getSDataPayload(), aElementName);
				String aX3Key = wValue;
				// At most one key is ever passed, as a one-element array; a null value leaves the
				// URL without keys.
				if (aX3Key != null ) {
					wAddressX3gen.setKeys(new String[] {aX3Key});
				}
			}
		}
		
		// A failure in generateX3Url lands in the catch and is rethrown as an ERROR diagnosis with
		// the stack trace. So does the exception raised when no authorization is present.
		try {
			String url = wAddressX3gen.generateX3Url();
			String auth = wProviderContext.getAuthorization();
			// Removes the "Basic " scheme prefix so only the credential part is appended after
			// "x64:" as the uuidConnect query parameter.
			auth = auth.replaceAll("Basic ", "");
			url+= "&uuidConnect=x64:" +auth;
			return url;
		} catch (Exception e) {
			CDiagnosis wDiag = new CDiagnosis();
			wDiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.ERROR.toString());
			wDiag.setMessage("can't generate redirection Url");
			wDiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
			wDiag.setStackTrace(e);
			CXSDataException wExec = new CXSDataException(wDiag);
			throw wExec;
		}
	}
	
	/**
	 * DELETE METHOD
	 * delete a resource
	 */
	private IContent deleteResource(IRequest aRequest) throws Exception
	{
		IProviderContext context = aRequest.getProviderContext();
		try {
			// Deletion reuses a CResourceRequestGet built from the resource kind and id of the
			// URI.
			CResourceRequestGet wRequestResource = new CResourceRequestGet(context,aRequest.getResourceKind(),aRequest.getResourceId(),true);
			// retrieveX3key runs after the request object is built and before the adapter call,
			// the same place postResource and putResource call it.
			aRequest.retrieveX3key();
			CAtomEntry resource = aRequest.getAdapter().deleteResource(wRequestResource);
			aRequest.getReply().setStatus(CDefs.EHttpStatus.OK);
			return resource;
		} catch (Exception e) {
			// Diagnosis exceptions are returned as they are; any other exception becomes an
			// ERRORDELETE diagnosis with status 500 and the original message appended.
			if (e instanceof CXSDataException)
				return getErrorMessage(e);
			aRequest.getReply().setStatus(CDefs.EHttpStatus.INTERSERVERROR);
			CDiagnosis wdiag = new CDiagnosis();
			wdiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.ERRORDELETE.toString());
			wdiag.setCode(CDiagnosisDefs.ESDataErrorCode.ContractNotFound);
			wdiag.setMessage("Resource Delete Failed : " +e.getMessage());
			wdiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
			wdiag.setStatusCode(CDefs.EHttpStatus.INTERSERVERROR.getStatus());
			CXSDataException wexec = new CXSDataException(wdiag);
			return getErrorMessage(wexec);
		}
	}


	/**
	 * define the handling method for each verb
	 * 
	 * perform a delete treatment
	 */
	@Override
	public IContent doDeleteTreatement(IRequest aRequest) throws Exception 
	{

		// Only single-resource URIs are deleted here; every other kind is passed to the base
		// class's doGetTreatement.
		IRequest.ERequestTypeMethod wMethod = aRequest.getKind();//retourne le type de l'uri

		IContent wResult = null;

		if (wMethod == IRequest.ERequestTypeMethod.RESOURCE){
			wResult = deleteResource(aRequest);
		} else {
			return super.doGetTreatement(aRequest);
		}

		return wResult;
	}

	/**
	 * perform a get treatment
	 */
	@Override
	public IContent doGetTreatement(IRequest aRequest) throws Exception 
	{
		IRequest.ERequestTypeMethod wMethod = aRequest.getKind();//retourne le type de l'uri
		boolean isCollectionProperty = false;

		// For a property URI, the schema decides the route. A property declared as a collection is
		// served as a collection feed. Any other property, including one the schema does not know
		// (wProp null), is served as a single resource.
		if (wMethod == IRequest.ERequestTypeMethod.PROPERTYRESOURCE){
			String aPropertyName = aRequest.getPropertyQueryName ();
			CSchemaResourceKind wRsrcKind = aRequest.getAdapter().getSchema ().getResourceKind (aRequest.getResourceKind());
			CSchemaTypeResource wTypeResource = (CSchemaTypeResource) wRsrcKind.getType();
			CSchemaProperty wProp = wTypeResource.getProperty(aPropertyName);
			if (wProp != null && wProp.isCollection())
				isCollectionProperty = true;
		}

		IContent wResult = null;

		//le path est un DataSet ou un Groupe
		if(wMethod == IRequest.ERequestTypeMethod.DATASET)
		{
			wResult = listResourceKinds(aRequest);
		}
		//le path est une collection de Ressource ou la liste des properties d'une collection 
		else if(wMethod == IRequest.ERequestTypeMethod.COLLECTION ||
				(wMethod == IRequest.ERequestTypeMethod.PROPERTYRESOURCE && isCollectionProperty))
		{

			wResult = getCollection(aRequest);
		}
		//recupere une ressource || recupere une property d'un Collection
		else if(wMethod == IRequest.ERequestTypeMethod.RESOURCE ||
				(wMethod == IRequest.ERequestTypeMethod.PROPERTYRESOURCE && !isCollectionProperty))
		{
			wResult = getResource(aRequest);
		}
		//recupere l'ensemble des services
		else if(wMethod == IRequest.ERequestTypeMethod.SERVICE)
		{
			wResult = listOperations(aRequest);
		}		
		//Execute une operation
		else if(wMethod == IRequest.ERequestTypeMethod.OPERATION)
		{
			// An OPERATION URI without a service operation is left to the base class; only named
			// operations run executeOperations.
			ISDataRequestSData wSDataRequest = aRequest.getSDataRequest();
			if(wSDataRequest.getServiceOperation() == null){
				return super.doGetTreatement(aRequest);
			}else{
				wResult = executeOperations(aRequest);
			}
		}
		//recupere la liste des collections + dataSet.xsd
		else if(wMethod == IRequest.ERequestTypeMethod.GLOBALSCHEMA)
		{
			wResult = getGlobalSchema(aRequest);
		}
		//recupere une instance d un schema + ressourceName.xsd
		else if(wMethod == IRequest.ERequestTypeMethod.RESOURCESCHEMA)
		{
			wResult = getResourceSchema(aRequest);
		}
		else if(wMethod == IRequest.ERequestTypeMethod.IMPORTSCHEMA)
		{
			wResult = getImportSchema(aRequest);
		}
		//recupere le template d'une ressource
		else if(wMethod == IRequest.ERequestTypeMethod.TEMPLATE)
		{
			wResult = getTemplate(aRequest);
		} else {
			// Kinds not listed above, for example an unknown kind, fall back to the base class GET
			// handling.
			return super.doGetTreatement(aRequest);
		}
		return wResult;
	}

	/**
	 * POST method, 
	 * add a new resource || perform an operation
	 */
	@Override
	public IContent doPostTreatement(IRequest aRequest) throws Exception 
	{
		IRequest.ERequestTypeMethod wMethod = aRequest.getKind();
		IContent wResult = null;

		//ajout d une ressource a une collection
		if(wMethod == IRequest.ERequestTypeMethod.COLLECTION)
		{
			Document wDom = aRequest.getProviderContext().getXmlRequest();
			if (wDom != null) {
				Element wElt = wDom.getDocumentElement();

				// getElementsByTagName searches only descendants of the root, matching "feed" or
				// the literal prefixed name "sdata:feed". A body containing a nested feed goes to
				// postCollection; any other body is created as a single resource.
				if (wElt != null &&((wElt.getElementsByTagName("feed") != null && wElt.getElementsByTagName("feed").getLength()!=0) ||
						(wElt.getElementsByTagName("sdata:feed") != null && wElt.getElementsByTagName("sdata:feed").getLength()!=0)))
					wResult = postCollection(aRequest);
				else
					wResult = postResource(aRequest);
			}
		}
		//execute une operation
		else if(wMethod == IRequest.ERequestTypeMethod.OPERATION)
		{
			ISDataRequestSData wSDataRequest = aRequest.getSDataRequest();
			if(wSDataRequest.getServiceOperation() == null){
				return super.doGetTreatement(aRequest);
			}else{
				wResult = executeOperations(aRequest);
			}
		} else {
			return super.doGetTreatement(aRequest);
		}

		return wResult;
	}

	/**
	 * PUT method, 
	 * update a resource
	 */
	@Override
	public IContent doPutTreatement(IRequest aRequest) throws Exception 
	{

		IRequest.ERequestTypeMethod wMethod = aRequest.getKind();//retourne le type de l'uri
		IContent wResult = null;

		//mise a jour d'une ressource
		if(wMethod == IRequest.ERequestTypeMethod.RESOURCE){
			wResult = putResource(aRequest);
		}else if(wMethod == IRequest.ERequestTypeMethod.COLLECTION){
			wResult = postCollection(aRequest);
		} else {
			return super.doGetTreatement(aRequest);
		}
		return wResult;
	}


	/**
	 * execute a request on the X3 server
	 */
	private IContent executeOperations(IRequest aRequest) throws Exception
	{
		IContractAdapter wAdapter =  aRequest.getAdapter();
		ISchema wSchema = wAdapter.getSchema();//recupere le schema XSD d'un contrat

		IProviderContext wContext = aRequest.getProviderContext();
		String serviceOperatioFinalPath = aRequest.getSDataRequest().getBaseUri();
		// Removes every occurrence of the adapter key followed by "/" from the base URI, so
		// "K/svc/op" with key "K" becomes "svc/op". replaceAll treats the key as a regular
		// expression.
		serviceOperatioFinalPath = serviceOperatioFinalPath.replaceAll(wAdapter.getKey()+"/", "");
		// A null service means the operation path has no entry in the contract's XSD, which yields
		// the "Services not present" diagnosis.
		CSchemaService wSchemaService = wSchema.getSDataService(serviceOperatioFinalPath);//return the sdataService corresponding to the operation path
		if (wSchemaService != null){
			
				//unsupported service: return an error diagnosis
				if (wSchemaService.isUnsupported()){

					CDiagnosis wDiag = new CDiagnosis();
					wDiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.CANTGET.toString());
					wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationDiagnosis);
					wDiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
					CXSDataException wExec = new CXSDataException(wDiag);
					return getErrorMessage(wExec);
				}
	
				// A service tagged uiRedirect with a technical service set is answered by a
				// redirect. An untagged service with a technical service goes to
				// executeOperationServiceTechnical. Only services with neither reach the adapter
				// below.
				if (wSchemaService.getTags() !=null && wSchemaService.getTags().equals(UI_REDIRECT) && ((CXSchemaService) wSchemaService).getTechnicalService()!=null) {
					return executeOperationServiceRedirect(aRequest, wSchemaService);
				}
				else if ( wSchemaService instanceof CXSchemaService && ((CXSchemaService) wSchemaService).getTechnicalService()!=null) {
					return executeOperationServiceTechnical(aRequest, wSchemaService);
				}
			
				// execute a service on X3
				wSchema = wAdapter.getSchema();
				if(wSchema != null){
					CSDataEntry wEntry = null;
					// For an X3 schema, the entry is bound to the resource kind of the request so
					// the payload follows that kind. Otherwise, a plain entry is built from the
					// schema alone. Either way, the body, when present, fills the entry.
					if(wSchema instanceof CXSchema){
						CXSchemaResourceKind wResourceKind = (CXSchemaResourceKind) ((CXSchema)wSchema).getResourceKind(aRequest.getResourceKind());
						wEntry = new CSDataEntryX3(wSchema,wResourceKind);
						wEntry.setRequest(aRequest);
						wEntry.setProviderContext(aRequest.getProviderContext());
						if (wContext.getXmlRequest()!=null){
							wEntry.fromXml(wContext.getXmlRequest().getDocumentElement());
						}
					}
					else{
						wEntry = new CSDataEntry(wSchema);
						wEntry.setRequest(aRequest);
						wEntry.setProviderContext(aRequest.getProviderContext());
						if (wContext.getXmlRequest()!=null){
							wEntry.fromXml(wContext.getXmlRequest().getDocumentElement());
						}
					}
					
					try
					{
						// The service request joins the provider context, the resolved service and
						// the parsed entry. The adapter's result is returned as the operation's
						// content.
						CServiceRequest wServiceRequest = new CServiceRequest(aRequest.getProviderContext(), wSchemaService, wEntry);
						return wAdapter.execService(wServiceRequest);
					}
					catch(Exception e)
					{
						// Only diagnosis exceptions are returned here. Any other exception, like a
						// null schema, falls through to the "no response from service sdata"
						// diagnosis below.
						if ( e instanceof CXSDataException)
							return getErrorMessage (e);
						
					}

				}
				CDiagnosis wDiag = new CDiagnosis();
				wDiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.CANTGET.toString());
				wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.ResourceKindNotFound);
				wDiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
				wDiag.setMessage("no response from service sdata");
				CXSDataException wExec = new CXSDataException(wDiag);
				return getErrorMessage(wExec);
		}else{
			CDiagnosis wDiag = new CDiagnosis();
			wDiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.CANTGET.toString());
			wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.ResourceKindNotFound);
			wDiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
			wDiag.setMessage("Services not present in XSD contract");
			CXSDataException wExec = new CXSDataException(wDiag);
			return getErrorMessage(wExec);
		}

	}
	
	/**
	 * execute a redirection Url on web client
	 * @param aRequest
	 * @param wSchemaService 
	 * @return
	 * @throws CXSDataException 
	 */
	private IContent executeOperationServiceRedirect(IRequest aRequest, CSchemaService wSchemaService) throws CXSDataException {
		try {
			// The redirect address is set on the reply even when constructionRedirectWeb returns
			// null, for instance when the solution has no server host.
			if ( wSchemaService instanceof CXSchemaService) {
				String aurl = constructionRedirectWeb(aRequest, (CXSchemaService) wSchemaService);
				aRequest.getReply().setRedirectAddress(aurl);
			} 
		} catch (Exception e) {
			e.printStackTrace();
			CDiagnosis wDiag = new CDiagnosis(CDiagnosisDefs.ESDataErrorCode.ApplicationUnavailable);
			wDiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.SERVERERROR.toString());
			wDiag.setMessage("Error during generation of redirection Url");
			wDiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
			CXSDataException wExcep = new CXSDataException(wDiag);
			throw wExcep;
		}

		// The redirect itself is the answer, so no content is returned.
		return null;
	}

	/**
	 * execute schemaService of technical type in contract
	 * @param aRequest
	 * @param wSchemaService
	 * @return
	 * @throws CXSDataException
	 */
	private IContent executeOperationServiceTechnical(IRequest aRequest, CSchemaService wSchemaService) throws CXSDataException {
		// Only the technical service "x3web", compared without case, is handled; any other
		// technical service, or a type that is not a resource type, returns null.
		if ((wSchemaService instanceof CXSchemaService) && ((CXSchemaService) wSchemaService).getTechnicalService().equalsIgnoreCase("x3web") ) {

			String aurl= constructionRedirectWeb(aRequest, (CXSchemaService) wSchemaService);
			CSchemaType wType = wSchemaService.getType();

			if (wType instanceof CSchemaTypeResource) {
  				// The property carrying the technical tag "x3webUrl" names the payload element
  				// that will receive the generated URL.
  				CSchemaProperty aProperty = ((CXSchemaTypeResource) wType).getPropertyFromSerpTechnical("x3webUrl");
				String aElementName=null;
				if (aProperty!=null)
					aElementName = aProperty.getName();
				CSDataEntry wEntry = new CSDataEntry(aRequest.getAdapter().getSchema());
				// A fresh entry gets a payload built from the service type's definition, with no
				// data from the request body; the URL is the only value written into it.
				CSDataPayload wPayLoad = CSDataPayload.getSDataPayload(new CSDataPayload(wEntry, aRequest), wType.getName(), wEntry, aRequest, (CSchemaTypeResource) wType);
				wEntry.setSDataPayload(wPayLoad);
				wEntry.setRequest(aRequest);
				// With no "x3webUrl" property the name is null and the payload is returned
				// unchanged, without the URL.
				setValuePayloadTechnical(wPayLoad, aElementName, aurl);
				return wEntry;
			}
		}
		
		return null;
	}


	/**
	 * geenrate a feed (list GroupedResource or list of Resource)
	 * 
	 * @param aUri
	 * @param aFeedCategory
	 * @param listResources
	 * @param isId
	 * @param aRequest
	 * @return
	 * @throws Exception
	 */
	private CSDataFeed generateSimpleFeed(String aUri, CDefs.ECategoryDef aFeedCategory,CDefs.ECategoryDef aEntryCategory, List<String> listResources, boolean isId, IRequest aRequest) throws Exception 
	{
		Date wDate = new Date();
		ISchema wSchema = aRequest.getAdapter().getSchema();

		if (wSchema != null) {
			CSDataFeed wFeed = null;

			// The feed title is the entry category pluralized; the feed gets its own timestamp,
			// while all entries share wDate.
			wFeed = new CSDataFeed(CAtomDefs.EAtomDef.FEED, aUri, CSDataUtil.Pluralize(aEntryCategory.toString()), new Date(), wSchema, aRequest);

			wFeed.getListCategories().add(new CAtomCategory(aFeedCategory));

			/**
			 * Ajout d'un Groupe dans la reponse
			 */
			if(listResources != null && listResources.size() != 0)
			{
				for(String item : listResources)
				{
					CSDataEntry wEntry = null;
					// Each entry URL appends the item to the base URI, quoted in parentheses when
					// isId is true. For base "ds/" and item "orders", that gives "ds/orders", or
					// "ds/('orders')" when isId is true.
					String url = aUri + (isId?"(\'"+item+"\')":item);
					if(wSchema instanceof CXSchema){
						// Under an X3 schema each item is also looked up as a resource kind, so
						// the X3 entry carries that kind's definition.
						CXSchemaResourceKind wRsrc = (CXSchemaResourceKind) ((CXSchema)wSchema).getResourceKind(item);
						wEntry =  new CSDataEntryX3(url, item, wDate, wSchema,wRsrc);
					}else{
						wEntry =  new CSDataEntry(url, item, wDate, wSchema);
					}
					// The self link is typed as an Atom feed because every entry here points to a
					// collection or group, not a single resource.
					wEntry.getListLinks().put("self",new CSDataLink(CDefs.ESDataLinkRelDef.SELF.toString(),"application/atom+xml;type=feed",CDefs.ESDataLinkRelDef.SELF.getTitle(),url));
					wEntry.getListCategories().add(new CAtomCategory(aEntryCategory));
					wFeed.getEntries().add(wEntry);
				}
			}

			return wFeed;
		}

		// Without a schema no feed can be built and null is returned; a null or empty list still
		// yields a feed with no entries.
		return null;
	}

	/**
	 * recupere une collection = un ensemble de ressource
	 */
	private IContent getCollection(IRequest aRequest) throws Exception
	{
		IProviderContext wContext = aRequest.getProviderContext();
		

		try{

			// The page request is built from the provider context alone; the adapter fills the
			// page supplied by getNewPage.
			CPageRequest wPageRequest = new CPageRequest(wContext, null);
			IResources wResources = aRequest.getAdapter().getResources(wPageRequest,getNewPage(wPageRequest)); 

			IPage wPage = null;
			// An adapter result that is not a page is reported as a 404 diagnosis instead of an
			// empty feed.
			if ( wResources instanceof IPage)
				wPage = (IPage) wResources;
			if (wPage == null) {
				CDiagnosis wdiag = new CDiagnosis();
				wdiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.ERRORGET.toString());
				wdiag.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationNotFound);
				wdiag.setMessage("Collection Get Failed : ");
				wdiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
				wdiag.setStatusCode(CDefs.EHttpStatus.NOTFOUND.getStatus());
				CXSDataException wexec = new CXSDataException(wdiag);
				return getErrorMessage(wexec);

			}

			// The feed is produced by the page itself, and the status is set to OK only after
			// generation succeeds.
			IContent wContent = wPage.generateFeed(aRequest);
			aRequest.getReply().setStatus(CDefs.EHttpStatus.OK);
			return wContent;

		}catch(Exception aExecption){
			aExecption.printStackTrace();
			// Diagnosis exceptions pass through unchanged. Others are wrapped with their message,
			// and in that case the reply status is not changed here.
			if ( aExecption instanceof CXSDataException)
				return getErrorMessage (aExecption);
			CDiagnosis wdiag = new CDiagnosis();
			wdiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.ERRORGET.toString());
			wdiag.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationNotFound);
			wdiag.setMessage("Collection Get Failed : " +aExecption.getMessage());
			wdiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
			CXSDataException wexec = new CXSDataException(wdiag);
			return getErrorMessage(wexec);
		}
	}

	/**
	 * get a global schema with adapter fron X3
	 * 
	 * @param aRequest
	 * @return
	 * @throws Exception
	 */
	public IContent getForcedGlobalSchema(IRequest aRequest) throws Exception
	{
		IContractAdapter wAdapter =  aRequest.getAdapter();
		ISchema wSchema = null;
		((IServiceResourceManagerSData) getX3Context().getResourceManagerService()).getSDataContract(wAdapter.getContractName(), wAdapter,true);
		wSchema = aRequest.getAdapter().getSchemaRequest();
		// A schema is itself content and is returned directly; with no schema the base class's
		// default error content is returned.
		if (wSchema !=null)
			return wSchema;

		return getDefaultErrorMessage ();
	}

	/**
	 * get global Schema in Contract
	 * 
	 * @param aRequest
	 * @return
	 * @throws Exception
	 */
	private IContent getGlobalSchema(IRequest aRequest) throws Exception
	{
		ISchema wSchema = null;
		// Unlike getForcedGlobalSchema, this reads whatever schema the adapter already holds
		// without reloading the contract.
		wSchema = aRequest.getAdapter().getSchemaRequest();
		if (wSchema !=null)
			return wSchema;

		return getDefaultErrorMessage ();
	}

	
	/**
	 * get a schema import description
	 * 
	 * @param aRequest
	 * @return
	 * @throws Exception
	 */
	private IContent getImportSchema (IRequest aRequest) throws Exception
	{
		// The adapter chooses the schema content from the type of request object; an import
		// request here and a CSchemaRequest in getResourceSchema.
		return aRequest.getAdapter().getSchema(new CSchemaImportRequest(aRequest.getProviderContext()));

	}

	/**
	 * return a new page
	 * 
	 * @param aRequest
	 * @return
	 */
	protected IPage getNewPage(IResourcesRequest aRequest) 
	{
		// Each collection request gets a new CPageThreads page built from the originating request;
		// a subclass can override this to supply another page type.
		return new CPageThreads(aRequest.getIRequest());
	}

	/**
	 * get a resource
	 */
	private IContent getResource(IRequest aRequest) throws Exception 
	{
		IProviderContext wContext = aRequest.getProviderContext();
		try{

			new CTransactionRequest(wContext,null,true);
			// The request asks for the resource named by the URI's resource kind and id.
			IResourceRequest wRequestResource = new CResourceRequestGet(wContext,aRequest.getResourceKind(),aRequest.getResourceId(),true);
			CAtomEntry resource = aRequest.getAdapter().getResource(wRequestResource);
			//Force le statut a OK
			aRequest.getReply().setStatus(CDefs.EHttpStatus.OK);
			return resource;
		}catch(Exception aExecption){
			// Any failure is answered as 404, including diagnosis exceptions, whose own content is
			// still returned.
			aRequest.getReply().setStatus(CDefs.EHttpStatus.NOTFOUND);
			if (aExecption instanceof CXSDataException)
				return getErrorMessage(aExecption);
			CDiagnosis wdiag = new CDiagnosis();
			wdiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.ERRORGET.toString());
			wdiag.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationNotFound);
			wdiag.setMessage("Resource Get Failed : "+ aExecption.getMessage());
			wdiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
			CXSDataException wexec = new CXSDataException(wdiag);
			return getErrorMessage(wexec);
		}
	}

	/**
	 * rest the schema in function of the key
	 * @return
	 * @throws Exception
	 */
	private IContent getResourceSchema (IRequest aRequest) throws Exception
	{
		return aRequest.getAdapter().getSchema(new CSchemaRequest(aRequest.getProviderContext()));
	}

	/**
	 * get the model of a resource
	 * 
	 * @param aRequest
	 * @return an array of model of resource
	 * @throws Exception
	 */
	private IContent getTemplate(IRequest aRequest) throws Exception
	{

		// Templates are requested with the same kind and id request used for a normal GET; the
		// adapter decides what template content to return.
		CResourceRequestGet wRequestResource = new CResourceRequestGet(aRequest.getProviderContext(),aRequest.getResourceKind(),aRequest.getResourceId(),true);
		return aRequest.getAdapter().getTemplate(wRequestResource);

	}

	/**
	 * Depth-first search of the payload tree for the first sheet whose name matches without case.
	 * For [A="1", [REF="42"]], searching "ref" returns "42". The loop stops once a non-null value
	 * is found, so a match with a null value does not stop the search. A null name or payload
	 * returns null.
	 */
	private String getValuesElement (CSDataPayload aPayload , String aElementName) {
		String wValue = null;
		if (aElementName!=null && aPayload!=null) {
			for (int i=0; i<aPayload.getListElement().size() && wValue== null; i++ ) {
				IX3Element item = aPayload.getListElement().get(i);
				if (item instanceof CSDataPayLoadSheet) {
					if (((CSDataPayLoadSheet) item).getElementSDataName().equalsIgnoreCase(aElementName))
						wValue = ((CSDataPayLoadSheet) item).getValue();
				} else if (item instanceof CSDataPayload) {
					wValue = getValuesElement((CSDataPayload) item, aElementName);
				}
			}
		}

		return wValue;
	}
	
	/**
	 * list all the x3 operation on a dom element
	 * 
	 * @param aRequest
	 * @return
	 * @throws Exception
	 */
	private IContent listOperations(IRequest aRequest) throws Exception
	{
		return getDefaultErrorMessage ();
	}

	/**
	 * list the resourceKind
	 * 
	 * @param aRequest
	 * @return
	 * @throws Exception
	 */
	private IContent listResourceKinds(IRequest aRequest) throws Exception
	{
		ISchema wSchema = aRequest.getAdapter().getSchema();

		if (wSchema != null ) {
			List<String> wResourceKinds = wSchema.getResourceKindNames(true,true);
			return generateSimpleFeed(aRequest.getBaseUri(), CDefs.ECategoryDef.DATASET,CDefs.ECategoryDef.COLLECTION ,wResourceKinds, false, aRequest);
		}
		else {

			CDiagnosis wdiag = new CDiagnosis();
			wdiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.ERRORGET.toString());
			wdiag.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationNotFound);
			wdiag.setMessage("DataSet Get Failed : ");
			wdiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
			CXSDataException wexec = new CXSDataException(wdiag);
			return getErrorMessage(wexec);
		}
	}


	/**
	 * Collection posts and collection puts both end here and get the base class's default error
	 * content.
	 */
	private IContent postCollection(IRequest aRequest) throws Exception 
	{

		return getDefaultErrorMessage ();
	}

	/**
	 * create a resource
	 */
	private IContent postResource(IRequest aRequest) throws CXSDataException

	{
		try {
			IProviderContext wContext = aRequest.getProviderContext();
			IContractAdapter wAdpater = aRequest.getAdapter();

			// Without a parsed body there is nothing to create, so a diagnosis is returned instead
			// of calling the adapter.
			if(wContext.getXmlRequest() == null)
			{
				CDiagnosis wdiag = new CDiagnosis();
				wdiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.ERRORPUT.toString());
				wdiag.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationDiagnosis);
				wdiag.setMessage("Resource Put Failed : can't read body of http request");
				wdiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
				CXSDataException wexec = new CXSDataException(wdiag);
				return getErrorMessage(wexec);
			} else {
				ISchema wSchema = wAdpater.getSchema();
				if(wSchema != null){
					CSDataEntry wEntry = null;
					// As in executeOperations, an X3 schema binds the entry to the request's
					// resource kind before the body is parsed into it.
					if(wSchema instanceof CXSchema){
						CXSchemaResourceKind wResourceKind = (CXSchemaResourceKind) ((CXSchema)wSchema).getResourceKind(aRequest.getResourceKind());
						wEntry = new CSDataEntryX3(wSchema,wResourceKind);
						wEntry.setRequest(aRequest);
						wEntry.setProviderContext(aRequest.getProviderContext());
						wEntry.fromXml(wContext.getXmlRequest().getDocumentElement());
					} else {
						wEntry = new CSDataEntry(wSchema);
						wEntry.setRequest(aRequest);
						wEntry.setProviderContext(aRequest.getProviderContext());
						wEntry.fromXml(wContext.getXmlRequest().getDocumentElement());
					}

					// Creation uses an update request built from the resource kind and the parsed
					// entry, with no resource id.
					IResourceRequest wRequestResource = new CResourceRequestUpdate(wContext,aRequest.getResourceKind(),wEntry);
					aRequest.retrieveX3key();
					CAtomEntry wEntryCreated = wAdpater.createResource(wRequestResource);
					// A successful creation replies with the CREATE status instead of OK.
					aRequest.getReply().setStatus(CDefs.EHttpStatus.CREATE);
					return wEntryCreated;
				} else {
					aRequest.getReply().setStatus(CDefs.EHttpStatus.NOTFOUND);
					CDiagnosis wdiag = new CDiagnosis();
					wdiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.ERRORPOST.toString());
					wdiag.setCode(CDiagnosisDefs.ESDataErrorCode.ContractNotFound);
					wdiag.setMessage("Resource Post Failed : can't find Contract XSD ("+aRequest.getContract() + ")");
					wdiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
					CXSDataException wexec = new CXSDataException(wdiag);
					return getErrorMessage(wexec);
				}
			}

		} catch (Exception e) {
			// Diagnosis exceptions return as they are, while any other exception is reported as a
			// 500 ERRORPOST diagnosis.
			if (e instanceof CXSDataException)
				return getErrorMessage(e);
			aRequest.getReply().setStatus(CDefs.EHttpStatus.INTERSERVERROR);
			CDiagnosis wdiag = new CDiagnosis();
			wdiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.ERRORPOST.toString());
			wdiag.setCode(CDiagnosisDefs.ESDataErrorCode.ContractNotFound);
			wdiag.setMessage("Resource Post Failed : " +e.getMessage());
			wdiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
			CXSDataException wexec = new CXSDataException(wdiag);
			return getErrorMessage(wexec);
		}
	}

	private IContent putResource(IRequest aRequest) throws Exception
	{
		IProviderContext context = aRequest.getProviderContext();
		IContractAdapter wAdpater = aRequest.getAdapter();
		if(context.getXmlRequest() == null)
		{
			CDiagnosis wdiag = new CDiagnosis();
			wdiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.ERRORPUT.toString());
			wdiag.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationDiagnosis);
			wdiag.setMessage("Resource Put Failed : can't read body of http request");
			wdiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
			CXSDataException wexec = new CXSDataException(wdiag);
			return getErrorMessage(wexec);
		}
		else 
		{
			ISchema wSchema = wAdpater.getSchema();

			if(wSchema != null)
			{
				CSDataEntry wEntry = null;
				// The body is parsed outside the try below, so a parsing failure leaves this
				// method as an exception instead of a diagnosis.
				if(wSchema instanceof CXSchema)
				{
					CXSchemaResourceKind wResourceKind = (CXSchemaResourceKind) ((CXSchema)wSchema).getResourceKind(aRequest.getResourceKind());
					wEntry = new CSDataEntryX3(wSchema,wResourceKind);
					wEntry.setProviderContext(aRequest.getProviderContext());
					wEntry.setRequest(aRequest);
					wEntry.fromXml(context.getXmlRequest().getDocumentElement());
				}
				else 
				{
					wEntry = new CSDataEntry(wSchema);
					wEntry.setRequest(aRequest);
					wEntry.setProviderContext(aRequest.getProviderContext());
					wEntry.fromXml(context.getXmlRequest().getDocumentElement());
				}

				try 
				{

					IResourceRequest wRequestResource = new CResourceRequestUpdate(context,aRequest.getResourceKind(),wEntry);
					// OK is set before the update runs; the catch below returns error content
					// without changing that status.
					aRequest.getReply().setStatus(CDefs.EHttpStatus.OK);
					aRequest.retrieveX3key();
					return aRequest.getAdapter().updateResource(wRequestResource);
				}
				catch(Exception aException){
					aException.printStackTrace();
					if (aException instanceof CXSDataException)
						return getErrorMessage(aException);
					CDiagnosis wdiag = new CDiagnosis();
					wdiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.ERRORPUT.toString());
					wdiag.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationNotFound);
					wdiag.setMessage("Resource Put Failed : " +aException.getMessage());
					wdiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
					CXSDataException wexec = new CXSDataException(wdiag);
					return getErrorMessage(wexec);
				}
			}
			else{
				CDiagnosis wdiag = new CDiagnosis();
				wdiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.ERRORPUT.toString());
				wdiag.setCode(CDiagnosisDefs.ESDataErrorCode.ContractNotFound);
				wdiag.setMessage("Resource Delete Failed : can't find Contract");
				wdiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
				CXSDataException wexec = new CXSDataException(wdiag);
				return getErrorMessage(wexec);
			}
		}
	}
	
	/**
	 * Writes aValue into every sheet whose name matches without case, at any depth. Unlike
	 * getValuesElement, it does not stop at the first match. A null name leaves the payload
	 * unchanged.
	 */
	private void setValuePayloadTechnical (CSDataPayload aPayload, String aElementName,String aValue) {
		
		if (aElementName != null) {
			for (int i=0; i<aPayload.getListElement().size(); i++ ) {
				IX3Element item = aPayload.getListElement().get(i);
				if (item instanceof CSDataPayLoadSheet) {
					if (((CSDataPayLoadSheet) item).getElementSDataName().equalsIgnoreCase(aElementName))
						((CSDataPayLoadSheet) item).setValue(aValue);
				} else if (item instanceof CSDataPayload) {
					setValuePayloadTechnical ((CSDataPayload) item, aElementName, aValue);
				}
			}
		}
		
	}
	


}
