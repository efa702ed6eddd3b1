/*
 * Serves SData requests against one X3 folder. Each operation checks what the resource kind allows
 * in the contract schema and may turn a UUID into an X3 key through the simple store. It then
 * builds a request through the SData request manager, executes it, and wraps the returned payload
 * list as an entry or a paged query result. Reads then fetch included nested payloads recursively,
 * and successful creates and updates write UUID-to-key mappings back to the store. Schema XML is
 * loaded by getX3Schema, serialized on pCommSData, and turned into a schema tree by createSchema.
 */
package com.zenvonor.x3.sdata.contract.util;

import com.ixvodex.util.CXStringUtils;
import com.ixvodex.util.xml.CDomFacilities;
import com.zenvonor.x3.comm.protocol.object.IX3Element;
import com.zenvonor.x3.shared.bundles.annotation.ContractVersion;
import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.bundles.pool.CPoolEntriesInfo;
import com.zenvonor.x3.shared.bundles.services.ICommX3Service;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.ICommSDataRequestManager;
import com.zenvonor.x3.shared.sdata.interfaces.IResource;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataContext;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataKey;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataPayLoad;
import com.zenvonor.x3.shared.sdata.interfaces.ISimpleStore;
import com.zenvonor.x3.shared.sdata.interfaces.IStore;
import com.zenvonor.x3.shared.sdata.interfaces.request.ILinkPageRequest;
import com.zenvonor.x3.shared.sdata.interfaces.request.IPageRequestDelete;
import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;
import com.zenvonor.x3.shared.sdata.interfaces.request.IResourceRequest;
import com.zenvonor.x3.shared.sdata.interfaces.request.IResourcesRequest;
import com.zenvonor.x3.shared.sdata.interfaces.request.ISDataX3RequestCRUD;
import com.zenvonor.x3.shared.sdata.interfaces.request.ISDataX3RequestQueryProperty;
import com.zenvonor.x3.shared.sdata.interfaces.request.ISDataX3RequestStc;
import com.zenvonor.x3.shared.sdata.interfaces.request.IServiceRequest;
import com.zenvonor.x3.shared.sdata.interfaces.services.IServiceCommSData;
import com.zenvonor.x3.shared.sdata.interfaces.services.IServiceResourceManagerSData;
import com.zenvonor.x3.shared.sdata.interfaces.spgm.IX3Uuid;
import com.zenvonor.x3.shared.sdata.syndication.atom.CAtomEntry;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDefs;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDiagnosisDefs;
import com.zenvonor.x3.shared.sdata.syndication.defs.CSchemaDefs;
import com.zenvonor.x3.shared.sdata.syndication.diagnosis.CDiagnosis;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchema;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaProperty;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaResourceKind;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaType;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaTypeResource;
import com.zenvonor.x3.shared.sdata.syndication.schema.ISchema;
import com.zenvonor.x3.shared.sdata.syndication.sdata.CPayloadQuery;
import com.zenvonor.x3.shared.sdata.syndication.sdata.CSDataEntry;
import com.zenvonor.x3.shared.sdata.syndication.x3.schema.CXSchema;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.CSDataEntryX3;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.CSDataPayload;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.CSDataPayloadCol;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.descr.CDescrSDataPayload;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.technical.CSDataStructTech;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.technical.CSDataStructTechComm;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.technical.CSDataStructTechQuery;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.technical.CSDataTech;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.technical.ISDataPayloadColInfo;
import com.zenvonor.x3.shared.sdata.util.CUrlSegment;
import com.zenvonor.x3.shared.sdata.util.IPayloadQuery;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Default implementation to be used to handle request to an X3 Folder
 *
 */
@ContractVersion(version = 2)
public class CContractNew extends CContractAbstX3 {
	/**
	 * Returns true as soon as an entry equals aValue, contains aValue followed by "/", or contains
	 * "/" followed by aValue. With entries ["lines/product"], both "lines" and "product" match,
	 * but "product" alone would also match "allproduct/x" because the tests are substring tests.
	 * An empty list gives false.
	 */
	private static boolean containProperty(final List<String> listProp, final String aValue) {
		boolean found = false;
		for (int i = 0; (i < listProp.size()) && !found; i++) {
			found = listProp.get(i).equals(aValue) || listProp.get(i).contains(aValue + "/") || listProp.get(i).contains("/" + aValue);
		}
		return found;
	}

	/**
	 * Taken from the context when the instance is built and used only as the monitor in
	 * getX3Schema, so concurrent schema loads on one contract run one at a time.
	 */
	IServiceCommSData pCommSData = getX3Context().getCommSDataService();

	/**
	 * Alias of the first pool found for the solution and folder. It is set by the three-argument
	 * constructor and by init, and stays null until one of them succeeds.
	 */
	String pPoolAlias;

	/**
	 * Leaves pPoolAlias unset; init is what fills it for instances built this way.
	 */
	public CContractNew() {
		super();
	}

	/**
	 * Unlike init, this constructor does not catch exceptions from the pool lookup, so a failed
	 * lookup aborts construction.
	 */
	public CContractNew(final String aSolution, final String aX3Folder, final String aContractName) {
		super(aSolution, aX3Folder, aContractName);
		final CPoolEntriesInfo poolInfo = getX3Context().getCommX3Service().getFirstPoolInfoByFolder(pApplication, pDataset);
		pPoolAlias = poolInfo.getAlias();
	}

	/**
	 * Always returns null.
	 */
	public IResource createFailedResource() {
		return null;
	}

	/**
	 * Refuses kinds the schema marks unsupported or not postable, with a FORBIDDEN diagnosis. Only
	 * requests that are ISDataX3RequestCRUD are executed; any other request type yields null. UUID
	 * mappings are recorded only if the server's own diagnoses contain no ERROR or FATAL severity.
	 */
	@Override
	public CAtomEntry createResourceERP(final CAtomEntry aResource, final IResourceRequest aRequest) throws CXSDataException {
		final ICommSDataRequestManager wRequestSData = getX3Context().getCommSDataService().getSDataRequestManager();
		final CSchemaResourceKind wRsrcCanGet = getSchema().getResourceKind(aRequest.getResourceKind());
		if (wRsrcCanGet.isUnsupported() || !wRsrcCanGet.isCanPost()) {
			final CDiagnosis wWhy = new CDiagnosis();
			wWhy.setApplicationCode(
					CDiagnosisDefs.EApplicationCode.CANTGET.toString() + " Or " + CDiagnosisDefs.EApplicationCode.UNSUPPORTED.toString() + " resource (" + aRequest.getResourceKind() + ")");
			wWhy.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationDiagnosis);
			wWhy.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
			wWhy.setMessage("Resource Create Failed : operation not supported for resourceKind [" + wRsrcCanGet.getName() + "]");
			wWhy.setStatusCode(CDefs.EHttpStatus.FORBIDDEN.getStatus());
			throw new CXSDataException(wWhy);
		}
		// The manager's result must implement ISDataX3RequestStc, otherwise this cast throws
		// ClassCastException.
		final ISDataX3RequestStc wRequest = (ISDataX3RequestStc) wRequestSData.getCreateRequest(aResource, aRequest.getIRequest());
		ISchema wSchema = null;
		wSchema = aRequest.getIRequest().getAdapter().getSchema();
		if (wRequest instanceof ISDataX3RequestCRUD) {
			boolean hasFailed = false;
			final CSDataEntry wEntry = (CSDataEntry) executeCrudtOrService((ISDataX3RequestCRUD) wRequest, wSchema);
			// Any single ERROR or FATAL diagnosis marks the create as failed; the loop does not
			// stop early, but further matches change nothing.
			for (final CDiagnosis item : wEntry.getDiagnosis())
				if (item.getSeverity().equals(CDiagnosisDefs.ESeverity.ERROR.toString()) || item.getSeverity().equals(CDiagnosisDefs.ESeverity.FATAL.toString())) hasFailed = true;
			// The incoming resource's diagnoses are appended only after the scan, so they are
			// returned to the caller but never count toward hasFailed.
			wEntry.getDiagnosis().addAll(((CSDataEntry) aResource).getDiagnosis());
			// On success the UUIDs in the result are synchronized with the store; on failure the
			// entry is flagged so its UUIDs are not resolved.
			if (!hasFailed)
				updateUuidAfterCRUD(aResource, wEntry, aRequest.getIRequest());
			else
				wEntry.setResolvUuid(false);

			return wEntry;
		}
		return null;
	}

	/**
	 * The first XML string is the global schema, and its xs:import elements map each namespace to
	 * a file name. Each later string becomes a sub-schema named through that map and is added to
	 * the global schema. The global schema's own XML is parsed last, after all sub-schemas are
	 * attached.
	 */
	@Override
	public ISchema createSchema(final List<String> aXmlFlow) throws CXSDataException {
		CSchema wSchema = null;
		CSchema wGlobalSchema = null;
		try {
			wSchema = new CXSchema(CContractNew.this, Calendar.getInstance().getTime());
			Document wGlobalDom = null;
			int i = 0;
			// Keyed by namespace; if two imports share a namespace, the later schemaLocation
			// replaces the earlier one.
			final Map<String, String> pMapNameSpaceSchema = new TreeMap<String, String>();
			for (final String xmlFlow : aXmlFlow) {
				final Document wDom = CDomFacilities.getDocument(xmlFlow, true);
				if (i == 0) {
					wGlobalSchema = new CXSchema(CContractNew.this, Calendar.getInstance().getTime());
					wGlobalDom = wDom;

					// getElementsByTagName matches the qualified tag name literally, so only
					// imports written with the "xs" prefix are collected.
					final NodeList wListNode = wGlobalDom.getElementsByTagName("xs:import");
					for (int k = 0; k < wListNode.getLength(); k++) {
						final Node item = wListNode.item(k);
						if (item instanceof Element) {
							final Element itemEl = (Element) item;
							final String namespace = itemEl.getAttribute("namespace");
							// Removes every ".xsd" occurrence. For example, an import with
							// namespace "urn:a" and location "A.xsd" is stored as "urn:a" → "A".
							final String fileName = itemEl.getAttribute("schemaLocation").replace(".xsd", "");
							pMapNameSpaceSchema.put(namespace, fileName);
						}
					}
				} else if (i > 0) {
					wSchema = new CXSchema(CContractNew.this, Calendar.getInstance().getTime());
					wSchema.fromXml(wDom.getDocumentElement());
					// A sub-schema whose targetNamespace is "urn:a" gets import name "A" from the
					// map. A namespace missing from the map gives a null import name.
					wSchema.setImportName(pMapNameSpaceSchema.get(wSchema.getTargetNameSpace()));
					wGlobalSchema.addSchema(wSchema.getId(), wSchema);
				}
				i++;
			}
			// With an empty input list, wGlobalSchema and wGlobalDom stay null, so this call
			// throws; the catch below turns that into a schema-read diagnosis.
			wGlobalSchema.fromXml(wGlobalDom.getDocumentElement());
			return wGlobalSchema;
		} catch (final Exception e) {
			// CXSDataException passes through unchanged. Any other failure, such as a parse error,
			// is reported as an ERROR with status INTERSERVERROR and the stack trace attached.
			if (e instanceof CXSDataException) throw (CXSDataException) e;
			// create diagnosis
			final CDiagnosis wDiag = new CDiagnosis();
			wDiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.ERROR.toString());
			wDiag.setMessage("Schema Read failed :" + e.getMessage());
			wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationDiagnosis);
			wDiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
			wDiag.setStatusCode(CDefs.EHttpStatus.INTERSERVERROR.getStatus());
			wDiag.setStackTrace(e);
			// throw exception
			throw new CXSDataException(wDiag);
		}
	}

	/**
	 * Refuses kinds that are unsupported or not deletable, with FORBIDDEN. If no CRUD request can
	 * be built, it returns null instead of deleting.
	 */
	@Override
	public CAtomEntry deleteResourceERP(final String id, final IResourceRequest aRequest) throws CXSDataException {
		final ICommSDataRequestManager wRequestSData = getX3Context().getCommSDataService().getSDataRequestManager();
		final CSchemaResourceKind wRsrcCanGet = getSchema().getResourceKind(aRequest.getResourceKind());
		if (wRsrcCanGet.isUnsupported() || !wRsrcCanGet.isCanDelete()) {
			final CDiagnosis wWhy = new CDiagnosis();
			wWhy.setApplicationCode(
					CDiagnosisDefs.EApplicationCode.CANTGET.toString() + " Or " + CDiagnosisDefs.EApplicationCode.UNSUPPORTED.toString() + " resource (" + aRequest.getResourceKind() + ")");
			wWhy.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationDiagnosis);
			wWhy.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
			wWhy.setMessage("Resource Delete Failed : operation not supported for resourceKind [" + wRsrcCanGet.getName() + "]");
			wWhy.setStatusCode(CDefs.EHttpStatus.FORBIDDEN.getStatus());
			throw new CXSDataException(wWhy);
		}
		String erpKey = id;
		getX3Context().getTracer().trace(this, "getResourceERP " + aRequest.getResourceKind() + "('" + aRequest.getResourceId() + "')");

		final boolean isUuid = aRequest.getIRequest().isUuid();

		// The UUID is resolved only when the id passed in is the request's own resource id. If the
		// store has no mapping, the raw id is used as the key, whereas getResourceERP throws in
		// that case.
		if (isUuid && erpKey.equals(aRequest.getIRequest().getResourceId())) {
			erpKey = getUuidFromRequest(aRequest.getIRequest());
			if (erpKey == null)
				// no local key found for the uuid: keep the given id
				erpKey = id;
		}
		// The delete request is built with the resolved X3 key, or with the original id after the
		// fallback.
		final ISDataX3RequestStc wRequest = (ISDataX3RequestStc) wRequestSData.getDeleteRequest(erpKey, aRequest.getIRequest());
		ISchema wSchema = null;
		wSchema = aRequest.getIRequest().getAdapter().getSchema();
		if (wRequest instanceof ISDataX3RequestCRUD) return executeCrudtOrService((ISDataX3RequestCRUD) wRequest, wSchema);
		return null;

	}

	/**
	 * Called if exists additional info
	 */
	private CSDataPayload execReadAdditional(final CSchemaTypeResource wTypeR, final IX3Element item, final IRequest wRequest, String aKey, final boolean isReference) throws CXSDataException {

		// aRequest is the same object as wRequest, so the setResourceKind calls below change the
		// request the caller shares. readAdditionnalPayload restores the kind afterwards.
		final IRequest aRequest = wRequest;
		// The item must be both a CSDataStructTech, which supplies the X3 key, and a
		// CSDataPayload, which supplies the property name; otherwise these casts throw.
		aKey = ((CSDataStructTech) item).getX3Key();
		final String aPropname = ((CSDataPayload) item).getElementSDataName();
		final CSchemaProperty wProp = wTypeR.getProperty(aPropname);
		// For a reference whose property exists in the type, the GET targets the referenced kind's
		// plural name. In every other case it targets the item's own SData element name.
		if (wProp != null && isReference)
			wRequest.setResourceKind(((CSchemaTypeResource) wProp.getType()).getResourceKind().getPluralName());
		else
			wRequest.setResourceKind(((CSDataStructTech) item).getElementSDataName());

		final ICommSDataRequestManager wManager = getX3Context().getCommSDataService().getSDataRequestManager();
		final ISDataX3RequestCRUD wRequestSData = (ISDataX3RequestCRUD) wManager.getGetRequest(aKey, aRequest);
		final List<ISDataPayLoad> wResponse = wRequestSData.execute();
		// Only the last payload of the response is taken as the detail; an empty response makes
		// get(-1) throw IndexOutOfBoundsException.
		final CSDataPayload wPayload = (CSDataPayload) wResponse.get(wResponse.size() - 1);
		// The fetched payload is renamed to the property name, so it stands in for the property it
		// was read for.
		wPayload.setElementSDataName(aPropname);
		wPayload.setCleanRsrcName();
		((CSDataTech) item).setDetailPayloadQuery(wPayload);
		return wPayload;
	}

	/**
	 * Performs no capability check, unlike create, update and delete. CRUD-type service requests
	 * go through the same two-payload handling as CRUD calls; any other request type yields null.
	 */
	public CAtomEntry execServiceERP(final CAtomEntry aResource, final IServiceRequest aRequest) throws CXSDataException {
		final ICommSDataRequestManager wRequestSData = getX3Context().getCommSDataService().getSDataRequestManager();
		final ISDataX3RequestStc wRequest = (ISDataX3RequestStc) wRequestSData.getServiceRequest(aResource, aRequest.getIRequest());
		ISchema wSchema = null;
		wSchema = aRequest.getIRequest().getAdapter().getSchema();
		if (wRequest instanceof ISDataX3RequestCRUD) return executeCrudtOrService((ISDataX3RequestCRUD) wRequest, wSchema);
		return null;
	}

	/**
	 * Requires exactly two payloads back: the technical comm structure and the applicative
	 * payload, in either order. Any other count, or null, raises a WARNING diagnosis that carries
	 * status OK.
	 */
	private CAtomEntry executeCrudtOrService(final ISDataX3RequestCRUD aRequest, final ISchema wSchema) throws CXSDataException {

		final List<ISDataPayLoad> wListPayload = aRequest.execute();
		if (wListPayload != null && wListPayload.size() == 2) {
			final CSDataEntryX3 wEntry = new CSDataEntryX3(wSchema);
			wEntry.setRequest(aRequest.getRequest());
			CSDataPayload wApplicativeStructure = null;
			CSDataStructTechComm wTechComm = null;
			// The tech-comm test comes first, so an item matching both types is taken as the
			// technical structure.
			for (final ISDataPayLoad item : wListPayload)
				if (item instanceof CSDataStructTechComm)
					wTechComm = (CSDataStructTechComm) item;
				else if (item instanceof CSDataPayload) wApplicativeStructure = (CSDataPayload) item;
			wEntry.setStructTechComm(wTechComm);
			wEntry.setSDataPayload(wApplicativeStructure);
			wApplicativeStructure.updateX3Key();
			return wEntry;
		} else {
			final CDiagnosis wDiag = new CDiagnosis();
			wDiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.CANTGET.toString());
			wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationDiagnosis);
			wDiag.setSeverity(CDiagnosisDefs.ESeverity.WARNING.toString());
			wDiag.setStatusCode(CDefs.EHttpStatus.OK.getStatus());
			wDiag.setMessage("can't CRUDT on resource");
			throw new CXSDataException(wDiag);
		}
	}

	/**
	 * Requires at least two payloads, and the one at index 1 must be a CSDataStructTechQuery or
	 * the cast throws. Its paging figures (count, items per page, start index, total) are copied
	 * into the result, and the whole payload list, technical entries included, becomes the list of
	 * entries.
	 */
	private IPayloadQuery executeQuery(final ISDataX3RequestStc aRequest, final ISchema wSchema) throws CXSDataException {

		final List<ISDataPayLoad> wListPayload = aRequest.execute();
		if (wListPayload != null && wListPayload.size() >= 2) {
			final ISDataPayLoad wApplicativeStructure = wListPayload.get(0);
			final CSDataStructTechQuery wQuery = (CSDataStructTechQuery) wListPayload.get(1);
			final CPayloadQuery wPayloadQuery = new CPayloadQuery();
			wPayloadQuery.setCount(wQuery.getCount());
			wPayloadQuery.setItemperpage(wQuery.getItemPerpage());
			wPayloadQuery.setStartIndex(wQuery.getStartIndex());
			wPayloadQuery.setTotalResult(wQuery.getTotalResult());
			wPayloadQuery.setListPayloadEntry(wListPayload);

			return wPayloadQuery;
		} else {
			// Fewer than two payloads, or none, is reported as a WARNING with status OK rather
			// than an error status.
			final CDiagnosis wDiag = new CDiagnosis();
			wDiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.CANTGET.toString());
			wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationDiagnosis);
			wDiag.setSeverity(CDiagnosisDefs.ESeverity.WARNING.toString());
			wDiag.setStatusCode(CDefs.EHttpStatus.OK.getStatus());
			wDiag.setMessage("can't Read list of Key");
			throw new CXSDataException(wDiag);
		}

	}

	/**
	 * Returns the pComX3Service field assigned by setComX3Service.
	 */
	public ICommX3Service getComX3Service() {
		return pComX3Service;
	}

	/**
	 * Picks one of three query builders. A property flag builds a property query with the resolved
	 * key and link filter; an IPageRequestDelete builds a delete-page query; anything else builds
	 * a plain query. Only ILinkPageRequest supplies a link filter, and only the property query
	 * uses the resolved key. The catch rethrows unchanged, so every exception reaches the caller
	 * as thrown.
	 */
	@Override
	public IPayloadQuery getListPayload(final IResourcesRequest request, final boolean property) throws CXSDataException {
		try {

			final IRequest aRequest = request.getIRequest();
			String erpKey = aRequest.getResourceId();

			final boolean isUuid = aRequest.isUuid();
			if (isUuid) {
				// The UUID is resolved whenever the request is flagged as UUID, without the id
				// comparison used in getResourceERP. If the store returns no key, the raw resource
				// id is used.
				erpKey = getUuidFromRequest(aRequest);
				if (erpKey == null) erpKey = aRequest.getResourceId();

			}

			IPayloadQuery wQuerypayload = null;
			final ICommSDataRequestManager wRequestSData = getX3Context().getCommSDataService().getSDataRequestManager();

			ISDataX3RequestStc wRequest = null;
			final boolean linked = (request instanceof ILinkPageRequest);
			String linkFilter = null;
			if (linked) linkFilter = ((ILinkPageRequest) request).getQueryLinkfilter();

			if (property)
				wRequest = (ISDataX3RequestStc) wRequestSData.getQueryPropertyRequest(erpKey, linked, linkFilter, aRequest);
			else if (request instanceof IPageRequestDelete)
				wRequest = (ISDataX3RequestStc) wRequestSData.getQueryDeleteRequest(aRequest);
			else
				wRequest = (ISDataX3RequestStc) wRequestSData.getQueryRequest(linked, linkFilter, aRequest);
			ISchema wSchema = null;
			wSchema = aRequest.getAdapter().getSchema();
			wQuerypayload = executeQuery(wRequest, wSchema);
			// Switched only after execution, so the query runs under the original kind, while
			// later handling of the request sees the property's resource kind.
			if (property) aRequest.setResourceKind(((ISDataX3RequestQueryProperty) wRequest).getResourceKindProperty());

			return wQuerypayload;
		} catch (final CXSDataException e) {
			throw e;
		}
	}

	@Override
	public String getPoolAlias() {
		return pPoolAlias;
	}

	/**
	 * Runs in this order: resolve the UUID, check that the kind is gettable, expand $children,
	 * execute the GET, fetch nested includes to the computed depth, then narrow to a property when
	 * the URL names one. A UUID with no key in the store fails with INTERSERVERROR. A kind that is
	 * unsupported or not gettable fails with an INFO diagnosis that carries no status code.
	 */
	@Override
	public CAtomEntry getResourceERP(final String id, final IResourceRequest aRequest) throws CXSDataException {

		String erpKey = id;
		getX3Context().getTracer().trace(this, "getResourceERP " + aRequest.getResourceKind() + "('" + aRequest.getResourceId() + "')");

		final boolean isUuid = aRequest.getIRequest().isUuid();

		if (isUuid && erpKey.equals(aRequest.getIRequest().getResourceId())) {
			erpKey = getUuidFromRequest(aRequest.getIRequest());
			if (erpKey == null) {
				final CDiagnosis wDiag = new CDiagnosis();
				wDiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.CANTGET.toString());
				wDiag.setMessage("can't retrieve local key");
				wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationUnavailable);
				wDiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
				wDiag.setStatusCode(CDefs.EHttpStatus.INTERSERVERROR.getStatus());
				throw new CXSDataException(wDiag);
			}
		}
		final CSchemaResourceKind wRsrcCanGet = getSchema().getResourceKind(aRequest.getResourceKind());
		if (wRsrcCanGet.isUnsupported() || !wRsrcCanGet.isCanGet()) {
			final CDiagnosis wDiag = new CDiagnosis();
			wDiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.CANTGET.toString());
			wDiag.setMessage("Request Unsupported");
			wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationUnavailable);
			wDiag.setSeverity(CDiagnosisDefs.ESeverity.INFO.toString());
			throw new CXSDataException(wDiag);
		}

		final String aInclude = aRequest.getIRequest().getProviderContext().getInclude();
		// $children replaces the whole include with the names of the kind's CHILD properties. For
		// example, children "lines" and "notes" give "lines,notes", and any other names listed
		// with $children are dropped. With no child properties the include becomes "".
		if (aInclude != null && aInclude.contains("$children")) {
			// only child
			final CSchemaResourceKind wRsrc = getSchema().getResourceKind(aRequest.getResourceKind());
			final CSchemaTypeResource wTypeR = (CSchemaTypeResource) wRsrc.getType();
			String aNewInclude = null;
			for (final CSchemaProperty item : wTypeR.getProperties())
				if (item.getRelationship() == CSchemaDefs.ERelationShip.CHILD) if (aNewInclude == null)
					aNewInclude = item.getName();
				else
					aNewInclude = aNewInclude + "," + item.getName();

			if (aNewInclude != null)
				aRequest.getIRequest().getProviderContext().setInclude(aNewInclude);
			else
				aRequest.getIRequest().getProviderContext().setInclude("");
		}
		final ICommSDataRequestManager wRequestSData = getX3Context().getCommSDataService().getSDataRequestManager();
		final ISDataX3RequestStc wRequest = (ISDataX3RequestStc) wRequestSData.getGetRequest(erpKey, aRequest.getIRequest());
		ISchema wSchema = null;
		wSchema = aRequest.getIRequest().getAdapter().getSchema();
		CAtomEntry wEntry = null;
		if (wRequest instanceof ISDataX3RequestCRUD) {
			wEntry = executeCrudtOrService((ISDataX3RequestCRUD) wRequest, wSchema);
			final List<String> pListOfStringInclude = CXStringUtils.strToList(aRequest.getIRequest().getProviderContext().getInclude(), ",");

			// The fetch depth is the largest segment count among include items, split on "/" when
			// present, otherwise on ".". For example, "lines/product,customer" gives 2 and 1, so
			// max is 2.
			int max = 0;
			for (final String item : pListOfStringInclude) {
				int current = 0;
				if (item.contains("/"))
					current = item.split("/").length;
				else
					current = item.split("\\.").length;
				if (current > max) max = current;
			}
			// A "*" anywhere in the include adds one level, so "*" alone gives 1 + 1 = 2. An
			// include with no items leaves max at 0, which is raised to 1 so the top level is
			// still visited.
			if (pListOfStringInclude.toString().contains("*")) max = max + 1;
			if (max == 0) max = 1;
			// recursive
			readAdditionnalPayload(max, pListOfStringInclude, ((CSDataEntry) wEntry).getSDataPayload(), aRequest.getIRequest());
			// When the URL names a property, the entry's payload is replaced by the matching
			// element. A CSDataStructTech element contributes its fetched detail payload, and any
			// other payload contributes itself. If several elements match, the last one wins.
			final CUrlSegment wPropQuery = aRequest.getIRequest().getSDataRequest().getPropertyQuery();
			if (wPropQuery != null) {
				final CSDataPayload wPayload = ((CSDataEntry) wEntry).getSDataPayload();
				for (final IX3Element item : wPayload.getListElement())
					if (item instanceof CSDataPayload) if (((CSDataPayload) item).getElementSDataName().equals(wPropQuery.getName())) if (item instanceof CSDataStructTech)
						((CSDataEntry) wEntry).setSDataPayload(((CSDataStructTech) item).getDetailPayloadQuery());
					else if (item instanceof CSDataPayload) ((CSDataEntry) wEntry).setSDataPayload((CSDataPayload) item);
			}
		}
		return wEntry;
	}

	/**
	 * Same capability gate as create, since a template is only offered for postable kinds. Include
	 * filtering is switched off on the returned template payload.
	 */
	@Override
	public CAtomEntry getTemplateERP(final IResourceRequest aRequest) throws CXSDataException {
		final ICommSDataRequestManager wRequestSData = getX3Context().getCommSDataService().getSDataRequestManager();
		final CSchemaResourceKind wRsrcCanGet = getSchema().getResourceKind(aRequest.getResourceKind());
		if (wRsrcCanGet.isUnsupported() || !wRsrcCanGet.isCanPost()) {
			final CDiagnosis wWhy = new CDiagnosis();
			wWhy.setApplicationCode(
					CDiagnosisDefs.EApplicationCode.CANTGET.toString() + " Or " + CDiagnosisDefs.EApplicationCode.UNSUPPORTED.toString() + " resource (" + aRequest.getResourceKind() + ")");
			wWhy.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationDiagnosis);
			wWhy.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
			wWhy.setMessage("Resource Template Failed : operation not supported for resourceKind [" + wRsrcCanGet.getName() + "]");
			wWhy.setStatusCode(CDefs.EHttpStatus.FORBIDDEN.getStatus());
			throw new CXSDataException(wWhy);
		}
		final ISDataX3RequestStc wRequest = (ISDataX3RequestStc) wRequestSData.getTemplateRequest(aRequest.getIRequest());
		ISchema wSchema = null;
		wSchema = aRequest.getIRequest().getAdapter().getSchema();
		if (wRequest instanceof ISDataX3RequestCRUD) {
			CAtomEntry wEntry = null;
			wEntry = executeCrudtOrService((ISDataX3RequestCRUD) wRequest, wSchema);
			if (wEntry instanceof CSDataEntry) ((CSDataEntry) wEntry).getSDataPayload().setFilterInclude(false);
			return wEntry;
		}
		return null;

	}

	/**
	 * Returns null for any list; key lookups in this class go through getUuidFromRequest and the
	 * store instead.
	 */
	@Override
	public Map<String, String> getUuId(final List<String> aListOfKey) {
		return null;
	}

	/**
	 * Sends the request's resource id as a single UUID, together with the upper-cased schema name
	 * of its kind, for example "order" sent as "ORDER". It returns the first X3 key found. It
	 * returns null when the store is not an ISimpleStore or finds no entry, and throws an INFO
	 * diagnosis when the entry exists but holds no key.
	 */
	private String getUuidFromRequest(final IRequest aRequest) throws CXSDataException {
		String result = null;

		final String aUUid = aRequest.getResourceId();
		final IStore wStore = getX3Context().getContractService().getStore();
		if (wStore instanceof ISimpleStore) {
			final ISimpleStore wStoreD = (ISimpleStore) wStore;
			final List<String> aResourceKind = new ArrayList<String>();

			final CSchemaResourceKind wRsrcKind = getSchema().getResourceKind(aRequest.getResourceKind());
			aResourceKind.add(wRsrcKind.getName().toUpperCase());

			final List<String> aResourceUUid = new ArrayList<String>();
			aResourceUUid.add(aUUid);
			final IX3Uuid wInfo = wStoreD.getKey(aResourceUUid, aResourceKind, aRequest);

			if (wInfo != null) {
				final List<String> aErpKey = wInfo.getX3Key();
				if (aErpKey == null || aErpKey.size() <= 0) {
					final CDiagnosis wDiag = new CDiagnosis();
					wDiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.CANTGET.toString());
					wDiag.setMessage("Resource for Uuid not found " + aUUid);
					wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationUnavailable);
					wDiag.setSeverity(CDiagnosisDefs.ESeverity.INFO.toString());
					throw new CXSDataException(wDiag);
				}
				result = aErpKey.get(0);
			}
		}
		return result;
	}

	/**
	 * Every service this class uses goes through this method: the SData request manager, the
	 * store, the tracer, the pool info and the resource manager.
	 */
	@Override
	@X3Context
	public ISDataContext getX3Context() {
		return null;
	}

	/**
	 * pDataset is also the folder passed to the pool lookup in the constructor and in init.
	 */
	public String getX3Folder() {
		return pDataset;
	}

	/**
	 * Forces a fresh load when no schema is cached or dev mode is on. Only a result of two or more
	 * strings is processed. With four or more, index 3 becomes the timestamp and index 2 equal to
	 * "1" turns dev mode on; shorter results turn it off. For example, ["a","b","1","t","<?xml…"]
	 * sets dev mode, stores "t" and returns only the XML string.
	 */
	@Override
	public List<String> getX3Schema() {
		synchronized (pCommSData) {
			final List<String> pListXMLString = new ArrayList<String>();
			try {
				boolean forced = false;
				if (pSchema == null)
					forced = true;
				else
					forced = isDevMode();

				final List<String> wStrings = ((IServiceResourceManagerSData) getX3Context().getResourceManagerService()).getSDataContract(getContractName(), CContractNew.this, forced);
				// Process all contract
				if (wStrings != null && wStrings.size() != 0 && wStrings.size() > 1) {
					// wStrings holds at least two entries here; the timestamp at index 3 is read
					// only when the list is long enough to hold it.
					if (wStrings.size() >= 4) pTimeStamp = wStrings.get(3);
					// Dev mode is set on every successful load, so a result with fewer than four
					// strings also clears a previously set dev mode.
					if ((wStrings.size() >= 4) && wStrings.get(2).equalsIgnoreCase("1"))
						setDevMode(true);
					else
						setDevMode(false);
					// Keeps only strings containing "<?xml", in their original order, which is the
					// order createSchema relies on with the global schema first.
					for (final String item : wStrings)
						if (item != null && item.contains("<?xml")) pListXMLString.add(item);
					return pListXMLString;
				}

			} catch (final Exception e) {
				// Clearing the cached schema makes the next call force a reload; this path and an
				// unusable result both return null.
				pSchema = null;
			}
		}
		return null;
	}

	public String getX3Solution() {
		return pApplication;
	}

	/**
	 * Same pool lookup as the three-argument constructor, but failures are only printed, leaving
	 * pPoolAlias unchanged.
	 */
	@Override
	public void init() {

		try {
			final CPoolEntriesInfo poolInfo = getX3Context().getCommX3Service().getFirstPoolInfoByFolder(pApplication, pDataset);
			pPoolAlias = poolInfo.getAlias();

		} catch (final Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Walks the payload tree, fetching included references and collections and descending into
	 * other sub-payloads, one level per call. With include "lines/product" (alevel 2), the top
	 * call fetches each line, the next call fetches "product" inside them, and the call after that
	 * stops at level -1. The same payload instance is returned, with fetched details attached to
	 * its elements in place.
	 */
	private CSDataPayload readAdditionnalPayload(final int alevel, final List<String> pListProperty, final CSDataPayload aCurrentPayload, final IRequest wRequest) throws CXSDataException {
		int level = alevel - 1;
		// Saved so that the change made by execReadAdditional can be undone before returning; an
		// exception thrown during the walk skips that restore.
		final String resourceKind = wRequest.getResourceKind();
		if (level < 0) return null;
		final CSDataPayload aResultPayload = aCurrentPayload;
		String aKey = null;
		final IRequest aRequest = wRequest;

		// The current payload's kind is looked up in the adapter's schema, while the children's
		// kinds below are looked up in the contract schema. If the kind is unknown or is not a
		// resource type, no element is visited.
		final CSchemaResourceKind wKind = wRequest.getAdapter().getSchema().getResourceKind(aCurrentPayload.getElementSDataRsrcName());
		CSchemaTypeResource wTypeR = null;
		if (wKind != null) {
			final CSchemaType wType = wKind.getType();
			if (wType instanceof CSchemaTypeResource) wTypeR = (CSchemaTypeResource) wType;
			if (wTypeR != null) for (final IX3Element item : aCurrentPayload.getListElement())
				if (item instanceof CSDataPayload && containProperty(pListProperty, ((CSDataPayload) item).getElementSDataName()) && item instanceof CSDataStructTech) {
					final String aRsrcKind = ((CSDataPayload) item).getElementSDataRsrcName();
					final CSchemaResourceKind wRsrcKind = getSchema().getResourceKind(aRsrcKind);
					if (wRsrcKind != null && !wRsrcKind.isUnsupported() && wRsrcKind.isCanGet()) readAdditionnalPayload(level, pListProperty, execReadAdditional(wTypeR, item, aRequest, aKey, true), wRequest);

				} else if (item instanceof CSDataPayload && containProperty(pListProperty, ((CSDataPayload) item).getElementSDataName()) && item instanceof CSDataPayloadCol
						&& ((CSDataPayloadCol) item).getStructColInfo() != null) {
					final ISDataPayloadColInfo wColInfo = ((CSDataPayloadCol) item).getStructColInfo();

					if (wColInfo.getList() != null) for (final IX3Element item2 : wColInfo.getList().getListElement())
						if (item2 instanceof CSDataStructTech) {
							final String aRsrcKind = ((CSDataStructTech) item2).getElementSDataRsrcName();
							final CSchemaResourceKind wRsrcKind = getSchema().getResourceKind(aRsrcKind);
							if (wRsrcKind != null && !wRsrcKind.isUnsupported() && wRsrcKind.isCanGet()) readAdditionnalPayload(level, pListProperty, execReadAdditional(wTypeR, item2, aRequest, aKey, false), wRequest);
						}

				} else if (item instanceof CSDataPayloadCol) {
					for (final IX3Element item2 : ((CSDataPayloadCol) item).getList().getListElement()) {
						final String aRsrcKind = ((CSDataPayload) item2).getElementSDataRsrcName();
						final CSchemaResourceKind wRsrcKind = getSchema().getResourceKind(aRsrcKind);
						if (wRsrcKind != null && !wRsrcKind.isUnsupported() && wRsrcKind.isCanGet()) readAdditionnalPayload(level, pListProperty, (CSDataPayload) item2, wRequest);
					}
				} else if (item instanceof CSDataPayload &&

						!((CSDataPayload) item).getElementSDataName().equalsIgnoreCase(CDescrSDataPayload.TECHNICAL)) readAdditionnalPayload(level, pListProperty, (CSDataPayload) item, wRequest);
		}

		// Restores the kind saved on entry, so callers see the request as they passed it.
		wRequest.setResourceKind(resourceKind);
		return aResultPayload;
	}

	/**
	 * Sets the field that getComX3Service returns.
	 */
	public void setComX3Service(final ICommX3Service pComX3Service) {
		this.pComX3Service = pComX3Service;
	}

	/**
	 * Gated on the post capability, the same check create uses. For a UUID request, the resolved
	 * key is written into the incoming payload's key before the update request is built, so the
	 * update targets that X3 key; a null result is written as is. The failure scan and UUID
	 * bookkeeping then follow the same rules as create.
	 */
	@Override
	public CAtomEntry updateResourceERP(final CAtomEntry aResource, final IResourceRequest aRequest) throws CXSDataException {
		final ICommSDataRequestManager wRequestSData = getX3Context().getCommSDataService().getSDataRequestManager();
		final CSchemaResourceKind wRsrcCanGet = getSchema().getResourceKind(aRequest.getResourceKind());
		if (wRsrcCanGet.isUnsupported() || !wRsrcCanGet.isCanPost()) {
			final CDiagnosis wWhy = new CDiagnosis();
			wWhy.setApplicationCode(
					CDiagnosisDefs.EApplicationCode.CANTGET.toString() + " Or " + CDiagnosisDefs.EApplicationCode.UNSUPPORTED.toString() + " resource (" + aRequest.getResourceKind() + ")");
			wWhy.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationDiagnosis);
			wWhy.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
			wWhy.setMessage("Resource Update Failed : operation not supported for resourceKind [" + wRsrcCanGet.getName() + "]");
			wWhy.setStatusCode(CDefs.EHttpStatus.FORBIDDEN.getStatus());
			throw new CXSDataException(wWhy);
		}
		final boolean isUuid = aRequest.getIRequest().isUuid();

		String erpKey = null;
		if (isUuid) {
			erpKey = getUuidFromRequest(aRequest.getIRequest());
			((CSDataEntry) aResource).getSDataPayload().getKey().setX3Key(erpKey);

		}

		final ISDataX3RequestStc wRequest = (ISDataX3RequestStc) wRequestSData.getUpdateRequest(aResource, aRequest.getIRequest());
		ISchema wSchema = null;
		wSchema = aRequest.getIRequest().getAdapter().getSchema();
		if (wRequest instanceof ISDataX3RequestCRUD) {
			boolean hasFailed = false;
			final CSDataEntry wEntry = (CSDataEntry) executeCrudtOrService((ISDataX3RequestCRUD) wRequest, wSchema);
			for (final CDiagnosis item : wEntry.getDiagnosis())
				if (item.getSeverity().equals(CDiagnosisDefs.ESeverity.ERROR.toString()) || item.getSeverity().equals(CDiagnosisDefs.ESeverity.FATAL.toString())) hasFailed = true;
			wEntry.getDiagnosis().addAll(((CSDataEntry) aResource).getDiagnosis());

			if (!hasFailed)
				updateUuidAfterCRUD(aResource, wEntry, aRequest.getIRequest());
			else
				wEntry.setResolvUuid(false);

			return wEntry;
		}
		return null;

	}

	/**
	 * Does nothing; store writes happen in updateUuidAfterCRUD.
	 */
	@Override
	public void updateUuId(final Map<String, String> aMapOfKeyUUID) {
	}

	/**
	 * Acts only when the store is an ISimpleStore and both entries are CSDataEntry. It gathers
	 * each key of the result entry, plus the primary UUID if that is not already listed, and asks
	 * the store for them. Positions reported with errors are created; if creation still reports
	 * errors, those positions are updated; a third failure throws an INTERSERVERROR diagnosis.
	 */
	protected void updateUuidAfterCRUD(final CAtomEntry aResourceFrom, final CAtomEntry aResourceTo, final IRequest aRequest) throws CXSDataException {
		final IStore wStore = getX3Context().getContractService().getStore();
		if (wStore instanceof ISimpleStore) if (aResourceTo instanceof CSDataEntry) if (aResourceFrom instanceof CSDataEntry) {
			final CSDataEntry wentryTo = (CSDataEntry) aResourceTo;
			final CSDataEntry wentryFrom = (CSDataEntry) aResourceFrom;
			final List<String> uuids = new ArrayList<String>();
			final List<String> erpKey = new ArrayList<String>();
			List<String> resourcekind = new ArrayList<String>();
			final Collection<ISDataKey> listSdatakeyTo = wentryTo.getListUuid();

			for (final ISDataKey item : listSdatakeyTo) {
				uuids.add(item.getUuid());
				erpKey.add(item.getX3Key());
				final CSchemaResourceKind wSchemaRsrc = aRequest.getAdapter().getSchema().getResourceKind(item.getResourceKind());
				resourcekind.add(wSchemaRsrc.getName());
			}
			// The primary UUID comes from the incoming resource, but its X3 key comes from the
			// result, because the server assigns or confirms the key.
			final String prymaryUuid = wentryFrom.getSDataPayload().getUuId();
			final String prymaryx3Key = wentryTo.getSDataPayload().getKey().getX3Key();
			if (!uuids.contains(prymaryUuid)) {
				uuids.add(prymaryUuid);
				erpKey.add(prymaryx3Key);
			}

			IX3Uuid wOk = ((ISimpleStore) wStore).getKey(uuids, resourcekind, aRequest);

			if (wOk != null) {
				if (wOk.hasErrors()) {
					// create the missing uuids in the store
					List<String> uuidToupdate = new ArrayList<String>();
					List<String> keyToUpdate = new ArrayList<String>();
					List<String> action = new ArrayList<String>();
					resourcekind = new ArrayList<String>();
					// Relies on the store returning error messages in the same order as the UUIDs
					// sent. For example, for [u1, u2] with errors ["", "missing"], only u2 is
					// created, using erpKey.get(1).
					int i = 0;
					for (final String mess : wOk.getErrMes()) {
						if (mess != null && mess.length() != 0) {
							uuidToupdate.add(wOk.getUuid().get(i));
							action.add("C");
							keyToUpdate.add(erpKey.get(i));
							resourcekind.add(wOk.getResourceName().get(i));
						}
						i++;
					}
					wOk = ((ISimpleStore) wStore).setUuid(action, keyToUpdate, uuidToupdate, resourcekind, aRequest);
					// handle Error
					if (wOk.hasErrors()) {
						// The retry uses "U" with the X3 keys the store itself returned, not the
						// keys gathered from the result entry.
						uuidToupdate = new ArrayList<String>();
						keyToUpdate = new ArrayList<String>();
						action = new ArrayList<String>();
						resourcekind = new ArrayList<String>();
						i = 0;
						for (final String mess : wOk.getErrMes()) {
							if (mess != null && mess.length() != 0) {
								uuidToupdate.add(wOk.getUuid().get(i));
								action.add("U");
								keyToUpdate.add(wOk.getX3Key().get(i));
								resourcekind.add(wOk.getResourceName().get(i));
							}
							i++;
						}
						wOk = ((ISimpleStore) wStore).setUuid(action, keyToUpdate, uuidToupdate, resourcekind, aRequest);
						// At this point both create and update failed for some UUID, so the
						// operation is reported as an ERROR with INTERSERVERROR.
						if (wOk.hasErrors()) {
							final CDiagnosis wDiag = new CDiagnosis();
							wDiag.setMessage("can't store uuid during creation or update associate to resourcekind");
							wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationDiagnosis);
							wDiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
							wDiag.setStatusCode(CDefs.EHttpStatus.INTERSERVERROR.getStatus());
							throw new CXSDataException(wDiag);
						}

					}

				}
			}
		}

	}
}
