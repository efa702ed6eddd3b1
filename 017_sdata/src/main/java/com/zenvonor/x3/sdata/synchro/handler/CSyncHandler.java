/*
 * Serves SData synchronization requests. The doGet, doPost, doPut and doDelete treatments route
 * each request by its kind to one of several paths: digest reads and writes, linked-resource
 * operations, tracker deletion, or the tracked syncSource, syncTarget and syncResult runs. Any
 * other kind goes to the base handler. The tracked runs go through postSyncExec, which finds or
 * creates a CASyncTracker and, in CATCHUP mode, starts the matching @HandlerThread method on a
 * CHandlerThread. It then returns the tracker's current response and location so the client can
 * poll. Both syncPostSyncSource and syncPostSyncTarget first fold new audit events into the
 * synchronization table through updateSynchroTableFromAudit, then compare digests. The handler
 * instance holds the configured default mode and the linked-query conditions that getLinked reuses
 * from page to page.
 */
package com.zenvonor.x3.sdata.synchro.handler;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CXStringUtils;
import com.ixvodex.util.logging.IActivityLogger;
import com.zenvonor.x3.sdata.contract.syndication.CPageThreadSyncDelete;
import com.zenvonor.x3.sdata.contract.syndication.CPageThreads;
import com.zenvonor.x3.sdata.contract.syndication.CPageThreadsSync;
import com.zenvonor.x3.sdata.synchro.request.CLinkPageRequest;
import com.zenvonor.x3.sdata.synchro.request.CSyncSourceRequest;
import com.zenvonor.x3.sdata.synchro.request.CSyncSourceRequestDelete;
import com.zenvonor.x3.sdata.synchro.request.spgm.CSpgmAlsColInfoParam;
import com.zenvonor.x3.sdata.synchro.request.spgm.CSpmgAlsEdp;
import com.zenvonor.x3.sdata.synchro.tracking.CASyncResponse;
import com.zenvonor.x3.sdata.synchro.tracking.CASyncTracker;
import com.zenvonor.x3.sdata.synchro.tracking.CASyncTrackers;
import com.zenvonor.x3.sdata.synchro.util.CSyncAdapter;
import com.zenvonor.x3.shared.bundles.CHandlerThread;
import com.zenvonor.x3.shared.bundles.CHandlerThreadRequest;
import com.zenvonor.x3.shared.bundles.EHttpMethod;
import com.zenvonor.x3.shared.bundles.IHandlerThreadRequest;
import com.zenvonor.x3.shared.bundles.annotation.HandlerThread;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.IContent;
import com.zenvonor.x3.shared.sdata.interfaces.IContractAdapter;
import com.zenvonor.x3.shared.sdata.interfaces.IPage;
import com.zenvonor.x3.shared.sdata.interfaces.IResources;
import com.zenvonor.x3.shared.sdata.interfaces.IStore;
import com.zenvonor.x3.shared.sdata.interfaces.ISyncStore;
import com.zenvonor.x3.shared.sdata.interfaces.request.IProviderContext;
import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;
import com.zenvonor.x3.shared.sdata.interfaces.request.IResourcesRequest;
import com.zenvonor.x3.shared.sdata.interfaces.request.ISDataResponse;
import com.zenvonor.x3.shared.sdata.interfaces.request.ISyncSourceRequest;
import com.zenvonor.x3.shared.sdata.interfaces.spgm.ICollectionInfo;
import com.zenvonor.x3.shared.sdata.interfaces.spgm.IEndPointList;
import com.zenvonor.x3.shared.sdata.interfaces.spgm.IErpResource;
import com.zenvonor.x3.shared.sdata.interfaces.spgm.ISpgmParamAjaLst;
import com.zenvonor.x3.shared.sdata.interfaces.spgm.IX3SyncState;
import com.zenvonor.x3.shared.sdata.interfaces.synchro.ISyncAdapter;
import com.zenvonor.x3.shared.sdata.interfaces.synchro.ISyncDigest;
import com.zenvonor.x3.shared.sdata.interfaces.synchro.ISyncDigestEntry;
import com.zenvonor.x3.shared.sdata.interfaces.synchro.ISyncState;
import com.zenvonor.x3.shared.sdata.log.CSDataLog;
import com.zenvonor.x3.shared.sdata.request.CResourceRequestGet;
import com.zenvonor.x3.shared.sdata.syndication.atom.CAtomEntry;
import com.zenvonor.x3.shared.sdata.syndication.atom.CAtomLink;
import com.zenvonor.x3.shared.sdata.syndication.atom.CAtomPerson;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDefs;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDiagnosisDefs;
import com.zenvonor.x3.shared.sdata.syndication.defs.CSyncDefs;
import com.zenvonor.x3.shared.sdata.syndication.diagnosis.CDiagnosis;
import com.zenvonor.x3.shared.sdata.syndication.registry.CEndPoint;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaResourceKind;
import com.zenvonor.x3.shared.sdata.syndication.schema.ISchema;
import com.zenvonor.x3.shared.sdata.syndication.sdata.CSDataEntry;
import com.zenvonor.x3.shared.sdata.syndication.sdata.CSDataFeed;
import com.zenvonor.x3.shared.sdata.syndication.synchro.CSyncDigest;
import com.zenvonor.x3.shared.sdata.syndication.synchro.CSyncDigestEntry;
import com.zenvonor.x3.shared.sdata.syndication.synchro.CSyncEntry;
import com.zenvonor.x3.shared.sdata.syndication.synchro.CSyncFeed;
import com.zenvonor.x3.shared.sdata.syndication.x3.schema.CXSchemaTypeCollection;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.CSDataEntryX3;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.technical.CSDataStructTechComm;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.technical.CSDataStructTechQuery;
import com.zenvonor.x3.shared.sdata.util.CSDataAbstractHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.logging.Level;

/**
 * Handler for synchronization requests dispatching these requests to stores.
 */

public class CSyncHandler extends CSDataAbstractHandler
{
	/**
	 * Configuration key for how many ERP keys syncSource puts in one query batch; the value is
	 * read with strToInt and 50 as the default argument.
	 */
	private static final String DEFAULT_MAX_QUERY_SYNC = "runtime.bundle_sdata.query.sync.maxitem";
	/**
	 * Configuration key for the audit sequence number to start from when the store reports -1 as
	 * the last synchronized sequence.
	 */
	private final static String DEFAULTAJA_LIST_SEQNUM = "runtime.bundle_sdata.audit.default.seqnumber";
	/**
	 * Configuration key for the time zone used to read audit timestamps in
	 * updateSynchroTableFromAudit; a missing or empty value falls back to "UTC".
	 */
	private final static String DEFAULTTIMEZONE = "runtime.bundle_sdata.default.timezone";

	/**
	 * Public message texts; the brace markers such as {0} and {1} are positional placeholders
	 * inside the templates.
	 */
	public final static String DigestMissing = "Synchronization digest missing from feed";
	public final static String DigestTitle = "{0} Synchronization Digest";
	public final static String SyncConflictAccepted = "Synchronization detected conflict on resource {0}: source wins (target updated)";
	public final static String SyncConflictRejected = "Synchronization detected conflict on resource {0}: target wins (target not modified)";
	public final static String SyncDigestGap = "Synchronization request rejected because digests are not contiguous: sourceTick={0}, targetTick={1}";
	public final static String SyncFeedTitle = "{0} Synchronization Feed";
	/**
	 * Configuration key for the default synchronization mode read by the constructor.
	 */
	private final static String SYNCMODEDEAULT = "runtime.bundle_sdata.sync.mode";
	/**
	 * Query conditions returned by linked-resource pages, keyed by resource kind plus "_" plus the
	 * start index the next page will use. The map is instance state shared by every getLinked call
	 * on this handler and is cleared when a request starts at index zero or below.
	 */
	private final Map<String, String> pLinkedCondition = new TreeMap<String, String>();

	/**
	 * CATCHUP makes launchThreadSynchroRequest run the work on a handler thread; with IMMEDIATE
	 * that method starts nothing.
	 */
	private CSyncDefs.ESyncMode syncModeDefault = CSyncDefs.ESyncMode.CATCHUP;

	public CSyncHandler() {
		super();
		// Only the text of IMMEDIATE, compared case-insensitively, changes the mode; a missing or
		// any other value keeps CATCHUP.
		String aSyncMode = getX3Context().getServiceConfig().getProperty(SYNCMODEDEAULT);
		if (aSyncMode != null && aSyncMode.equalsIgnoreCase((CSyncDefs.ESyncMode.IMMEDIATE).toString()))
			syncModeDefault = CSyncDefs.ESyncMode.IMMEDIATE;
	}

	/**
	 * Reports whether any collection info has the given URL, compared case-insensitively; the loop
	 * stops at the first match, and an empty list gives false.
	 */
	private boolean containsCollection(List<ICollectionInfo> wCol, String aUrl) {
		ICollectionInfo wInfo = null;
		for (int i = 0; (i < wCol.size() && wInfo == null); i++) {
			if (wCol.get(i).getUrl().equalsIgnoreCase(aUrl))
				wInfo = wCol.get(i);
		}

		return wInfo != null;
	}

	/**
	 * Removes a link through OperationLinked with action "D" and answers OK with no body. Without
	 * a schema it does not throw; it returns error content built from a ContractNotFound diagnosis
	 * carrying a NOTFOUND status.
	 */
	private IContent deleteLinked(final IRequest aRequest) throws Exception {
		ISyncAdapter wAdpater = (ISyncAdapter) aRequest.getAdapter();
		IProviderContext wContext = aRequest.getProviderContext();
		ISchema wSchema = wAdpater.getSchema();
		if (wSchema != null) {
			OperationLinked(aRequest, "D", wContext, wSchema);
			aRequest.getReply().setStatus(CDefs.EHttpStatus.OK);

			return null;
		}
		CDiagnosis wDiag = new CDiagnosis();
		wDiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.ERRORPOST.toString());
		wDiag.setMessage("Link Delete Failed : no contract found ");
		wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.ContractNotFound);
		wDiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
		wDiag.setStatusCode(CDefs.EHttpStatus.NOTFOUND.getStatus());
		CXSDataException wExec = new CXSDataException(wDiag);

		return getErrorMessage(wExec);
	}

	/**
	 * Drops the "syncSource" tracker of this request; the result is always null content.
	 */
	private IContent deleteSyncSourcePage(IRequest aRequest) {
		return deleteSyncTracker(aRequest, "syncSource");
	}

	/**
	 * Drops the "syncTarget" tracker; the request kind chooses this path in doDeleteTreatement.
	 */
	private void deleteSyncTargetTracker(IRequest aRequest) {
		deleteSyncTracker(aRequest, "syncTarget");
	}

	/**
	 * Picks the tracker id in order: the sync source id of the request, then the provider
	 * context's tracking id, and finally the literal "default". The request type string selects
	 * which family of trackers is affected.
	 */
	private IContent deleteSyncTracker(IRequest aRequest, String request) {
		aRequest.getProviderContext();
		String wTrackingId = aRequest.getSDataRequest().getSyncSourceId();
		if (wTrackingId == null)
			wTrackingId = aRequest.getProviderContext().getTrackingId();
		if (wTrackingId != null)
			CASyncTrackers.getATrackers(this).deleteTracker(wTrackingId, request);
		else
			CASyncTrackers.getATrackers(this).deleteTracker("default", request);

		return null;
	}

	/**
	 * Tracker deletions return null content; a linked delete returns whatever deleteLinked builds,
	 * and every other kind is delegated to the base class.
	 */
	@Override
	public IContent doDeleteTreatement(final IRequest request) throws Exception {
		IRequest.ERequestTypeMethod wMethod = request.getKind();
		IContent wResult = null;
		if (wMethod == IRequest.ERequestTypeMethod.SYNCTARGETDELETE)
			deleteSyncTargetTracker(request);
		else if (wMethod == IRequest.ERequestTypeMethod.SYNCSOURCEDELETE)
			deleteSyncSourcePage(request);
		else if (wMethod == IRequest.ERequestTypeMethod.LINKED)
			wResult = deleteLinked(request);
		else
			return super.doDeleteTreatement(request);

		return wResult;
	}

	/**
	 * A SYNCSOURCEPAGE GET runs the same code as a syncSource POST, so polling can restart a run
	 * when the tracker asks for one; a SYNCTARGETPAGE GET only reads the tracker.
	 */
	@Override
	public IContent doGetTreatement(final IRequest request) throws Exception {
		IRequest.ERequestTypeMethod wMethod = request.getKind();
		IContent wResult = null;
		if (wMethod == IRequest.ERequestTypeMethod.SYNCDIGEST)
			wResult = getDigest(request, true);
		else if (wMethod == IRequest.ERequestTypeMethod.SYNCSOURCEPAGE)
			wResult = getSyncSourcePage(request);
		else if (wMethod == IRequest.ERequestTypeMethod.SYNCTARGETPAGE)
			wResult = getSyncTargetPage(request);
		else if (wMethod == IRequest.ERequestTypeMethod.LINKED)
			wResult = getLinked(request);
		else
			return super.doGetTreatement(request);

		return wResult;
	}

	/**
	 * POST kinds map one to one onto the tracked runs or the linked create; unknown kinds go to
	 * the base class.
	 */
	@Override
	public IContent doPostTreatement(final IRequest request) throws Exception {

		IRequest.ERequestTypeMethod wMethod = request.getKind();
		IContent wResult = null;
		if (wMethod == IRequest.ERequestTypeMethod.SYNCSOURCE)
			wResult = postSyncSource(request);
		else if (wMethod == IRequest.ERequestTypeMethod.SYNCTARGET)
			wResult = postSyncTarget(request);
		else if (wMethod == IRequest.ERequestTypeMethod.SYNCRESULT)
			wResult = postSyncResult(request);
		else if (wMethod == IRequest.ERequestTypeMethod.LINKED)
			wResult = postLinked(request);
		else
			return super.doPostTreatement(request);

		return wResult;
	}

	/**
	 * PUT stores a received digest or updates a link; other kinds go to the base class.
	 */
	@Override
	public IContent doPutTreatement(final IRequest request) throws Exception {
		IRequest.ERequestTypeMethod wMethod = request.getKind();
		if (wMethod == IRequest.ERequestTypeMethod.SYNCDIGEST)
			return putDigest(request);
		else if (wMethod == IRequest.ERequestTypeMethod.LINKED)
			return putLinked(request);
		else
			return super.doPutTreatement(request);
	}

	/**
	 * Builds a sync entry whose payload is the local digest: one entry per collection info that
	 * has an alias, each with tick, conflict priority and timestamp. If the store is not an
	 * ISyncStore the digest stays empty and has no origin. On failure the error content is
	 * returned in place of the entry.
	 */
	public IContent getDigest(IRequest aRequest, boolean forceGetFromX3) throws CXSDataException {
		IStore wStore = getX3Context().getSynchroService().getStore();
		CSyncEntry wEntry = new CSyncEntry(aRequest.getAdapter().getSchema());
		// The entry id is the current endpoint, the resource kind and "/$syncDigest" concatenated
		// with no separator added.
		wEntry.setId(aRequest.getCurrentEndPoint() + aRequest.getResourceKind() + "/$syncDigest");
		wEntry.setRequest(aRequest);
		CAtomPerson wPerson = new CAtomPerson();
		wPerson.setName("X3");
		wEntry.setAuthor(wPerson);

		wEntry.setTitle("Synchronization Digest");

		wEntry.getListLinks().put("self", new CAtomLink("Self", "Refresh", "feed", wEntry.getId()));

		CSyncDigest wDigest = new CSyncDigest();
		wEntry.setPayloadDigest(wDigest);

		// get digest entry from store.
		if (wStore instanceof ISyncStore) {
			ISyncStore wStoreD = (ISyncStore) wStore;
			try {
				List<ICollectionInfo> wCollectionInfos = wStoreD.getListCollectionInformation(aRequest, true);
				// The origin of the digest is the current endpoint followed by the resource kind,
				// which syncPostSyncSource later compares with digest endpoints.
				wDigest.setOrigin(aRequest.getCurrentEndPoint() + aRequest.getResourceKind());
				if (wCollectionInfos != null) {
					String endPoint = null;
					for (ICollectionInfo item : wCollectionInfos) {
						// Infos with no alias are left out of the digest.
						if (item.getAlias() != null) {
							// it is the current data base
							if (item.getAlias().equals("CUR"))
								endPoint = aRequest.getCurrentEndPoint();

							else
								endPoint = item.getUrl();
							// Each digest endpoint is the base endpoint followed by the plural
							// name of the resource kind. For example, an alias "CUR" row with
							// plural name "items" gives the current endpoint plus "items"; other
							// aliases use the info's own URL as the base.
							CSchemaResourceKind wRsoruce = aRequest.getAdapter().getSchema().getResourceKind(aRequest.getResourceKind());
							CSyncDigestEntry wEntryDigest = new CSyncDigestEntry(endPoint + wRsoruce.getPluralName(), item.getTick(), item.getConflictPriority(), item.getTimeStamp(getDefaultTimeZone()).getTime());
							wDigest.addEntry(wEntryDigest);
						}
					}
				}
			} catch (Exception e) {
				// A CXSDataException keeps its own diagnosis; any other exception is wrapped in a
				// generic ApplicationDiagnosis with the stack trace.
				if (e instanceof CXSDataException) {
					return getX3Context().getErrorMessage(e);
				}
				CDiagnosis wDiag = new CDiagnosis();
				wDiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.ERROR.toString());
				wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationDiagnosis);
				wDiag.setMessage("can't retrieve DigestEntry");
				wDiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
				wDiag.setStackTrace(e);
				CXSDataException wExec = new CXSDataException(wDiag);
				return getX3Context().getErrorMessage(wExec);
			}
		}

		return wEntry;
	}

	/**
	 * With a sync source id, returns the single resource addressed by that uuid. Otherwise it
	 * reads one page of linked resources and remembers the page's linked-query index for the
	 * request that continues after it.
	 */
	private IContent getLinked(final IRequest aRequest) throws Exception {
		ISyncAdapter wAdpater = (ISyncAdapter) aRequest.getAdapter();
		IProviderContext wContext = aRequest.getProviderContext();
		if (aRequest.getSDataRequest().getSyncSourceId() != null) {
			CAtomEntry wResource = null;
			aRequest.setUuid(true);
			aRequest.setResourceId(aRequest.getSDataRequest().getSyncSourceId());

			wResource = wAdpater.getResource(new CResourceRequestGet(wContext, aRequest.getResourceKind(), aRequest.getResourceId(), false));
			return wResource;
		}
		IResources wResources = null;

		// beforeSize is the 1-based start of this page. A start index of 0 is mapped to 1 so that
		// the stored key matches the index the client sends next.
		int beforeSize = 1;// Start index at zero is allowed so we need to

		// count after query
		int startIndex = aRequest.getProviderContext().getStartIndex();
		if (startIndex > 0)
			beforeSize = startIndex;
		else
			pLinkedCondition.clear();

		// Example: the first call has start 0, so beforeSize is 1 and the map is cleared. A page
		// of 20 stores its condition under "kind_21". A call with start 21 finds that key, has
		// beforeSize 21, and after 20 more rows stores under "kind_41".
		String keyLindedCondition = aRequest.getResourceKind() + "_" + aRequest.getProviderContext().getStartIndex();

		// we generate request on page
		IResourcesRequest wResourceRequest = null;
		// A condition saved by the previous page lets the request resume; without one the page
		// request starts from scratch.
		if (pLinkedCondition.get(keyLindedCondition) != null)
			wResourceRequest = new CLinkPageRequest(wContext, aRequest, pLinkedCondition.get(keyLindedCondition), true);
		else
			wResourceRequest = new CLinkPageRequest(wContext, aRequest, true);

		wResources = wAdpater.getResources(wResourceRequest, getNewPage(wResourceRequest));
		int afterSize = beforeSize + wResources.getResources().size();

		CSDataStructTechQuery wQuery = wResources.getTechQuery();
		String conditionQueryLinked = wQuery.getLnkqueryIndex();
		pLinkedCondition.put(aRequest.getResourceKind() + "_" + afterSize, conditionQueryLinked);

		return wResources.getContent(aRequest);
	}

	/**
	 * Chooses the page object that gathers results. Delete requests get a delete page, other
	 * sync-source requests get a sync page tied to the store, and everything else gets a plain
	 * threaded page. The delete check comes first, so it wins when a request matches both types.
	 */
	protected IPage getNewPage(IResourcesRequest aRequest) {

		if (aRequest instanceof CSyncSourceRequestDelete) {
			ISyncStore wStore = (ISyncStore) getX3Context().getSynchroService().getStore();
			return new CPageThreadSyncDelete(wStore, aRequest.getIRequest());
		} else {
			if (aRequest instanceof ISyncSourceRequest) {
				ISyncStore wStore = (ISyncStore) getX3Context().getSynchroService().getStore();
				return new CPageThreadsSync(wStore, aRequest.getIRequest());
			} else
				return new CPageThreads(aRequest.getIRequest());
		}
	}

	private IContent getSyncSourcePage(IRequest aRequest) throws CXSDataException {
		return postSyncSource(aRequest);
	}

	/**
	 * Reads the "syncTarget" tracker without launching anything, copies its status onto the reply,
	 * and returns its content.
	 */
	private IContent getSyncTarget(IRequest aRequest) throws CXSDataException {
		String wTrackingId = aRequest.getSDataRequest().getSyncSourceId();
		if (wTrackingId == null)
			wTrackingId = aRequest.getProviderContext().getTrackingId();
		String wSourceEndPoint = aRequest.getSDataRequest().getBaseUrl() + aRequest.getResourceKind();
		// getTracker replaces the tracker's response with the default response built from the
		// tracker before it returns.
		CASyncTracker wTracker = getTracker("syncTarget", wSourceEndPoint, wTrackingId, aRequest);

		if (wTracker.getResponse(aRequest) != null && wTracker.getResponse(aRequest).getStatus() != null)
			aRequest.getReply().setStatus(wTracker.getResponse(aRequest).getStatus());

		return wTracker.getResponse(aRequest).getContent();
	}

	private IContent getSyncTargetPage(IRequest aRequest) throws CXSDataException {
		return getSyncTarget(aRequest);
	}

	/**
	 * Returns the tracker for this request type. It looks the tracker up by id, creates one at the
	 * tracker URL when none exists, or uses the shared default tracker when there is no id. It
	 * throws a CXSDataException when none can be obtained. On every call it resets the tracker's
	 * response to the default one.
	 */
	private CASyncTracker getTracker(String request, String wSourceEndPoint, String wTrackingId, IRequest aRequest) throws CXSDataException {
		CASyncTracker wTracker = null;
		if (wTrackingId != null) {
			wTracker = CASyncTrackers.getATrackers(this).findTracker(request, wTrackingId, aRequest);
			if (wTracker == null) {
				// A tracker missing for a given id is created at sourceEndPoint/$request('id').
				// Without an id, the shared default tracker is used.
				wTracker = CASyncTrackers.getATrackers(this).addTracker(wTrackingId, wSourceEndPoint + "/$" + request + "('" + wTrackingId + "')", "Preparing source data", aRequest.getEmptyReponse(aRequest), aRequest, request);
			}

		} else {
			wTracker = CASyncTrackers.getATrackers(this).getDefaultTracker(request, aRequest.getEmptyReponse(aRequest), true, aRequest);
		}
		if (wTracker == null) {
			CDiagnosis wDiag = new CDiagnosis();
			wDiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.ERROR.toString());
			wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationDiagnosis);
			wDiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
			wDiag.setMessage("can't retrieve tracker ");
			throw new CXSDataException(wDiag);
		}
		wTracker.setResponse(CASyncResponse.getASyncResponseDefault(wTracker));

		return wTracker;
	}

	private void launchThreadSynchroRequest(CSyncDefs.ESyncMode aSyncMode, IRequest aRequest, CASyncTracker aTracker, String synchroRequest) {

		if (aSyncMode == CSyncDefs.ESyncMode.CATCHUP) {
			CHandlerThread wHandlerThread = new CHandlerThread();
			IHandlerThreadRequest wRequest = new CHandlerThreadRequest(this, synchroRequest, new Object[] { aRequest, aTracker });

			try {
				wHandlerThread.addRequest(wRequest);
				wHandlerThread.launch();
			} catch (Exception e) {
				aTracker.getResponse(aRequest).setContent(getErrorMessage(e));
			}
		}
	}

	/**
	 * Makes the store's endpoint list agree with one digest entry. A known URL gets an update only
	 * when its priority differs; an unknown URL is created under a new alias.
	 */
	private void manageEndpoint(ISyncDigestEntry aDigestEntry, IRequest aRequest, ISyncStore aStoreD, IEndPointList aEndPointList) throws CXSDataException {
		// The endpoint URL is compared without the resource kind; replaceAll interprets the kind
		// as a regular-expression pattern.
		String aUrl = aDigestEntry.getEndpoint().replaceAll(aRequest.getResourceKind(), "");

		if (aEndPointList.getUrl().contains(aUrl)) {
			// The URL, priority and alias lists are parallel, so one index addresses the same
			// endpoint in each.
			int index = aEndPointList.getUrl().indexOf(aUrl);
			String prio = aEndPointList.getPrio().get(index);

			// The stored priority is compared with the incoming one as strings. On a mismatch, an
			// update is sent that carries the incoming priority.
			if (!prio.equals(Integer.toString(aDigestEntry.getConflictPriority()))) {
				String aAlias = aEndPointList.getAlias().get(index);
				CSpmgAlsEdp wEndPoint = new CSpmgAlsEdp();
				wEndPoint.setAction("U");
				wEndPoint.setAlias(aAlias);
				wEndPoint.setPrio(Integer.toString(aDigestEntry.getConflictPriority()));

				wEndPoint.setRawUrl(aUrl);
				aStoreD.setEndPoint(wEndPoint, aRequest);
			}
		} else {
			// we must add this endpoint
			CSpmgAlsEdp wEndPoint = new CSpmgAlsEdp();
			wEndPoint.setAction("C");
			// The new alias is "S" followed by the alias count plus one; with aliases "CUR" and
			// "S1" already present it is "S3".
			int AliasIndex = aEndPointList.getAlias().size() + 1;
			wEndPoint.setAlias("S" + AliasIndex);
			wEndPoint.setPrio(Integer.toString(aDigestEntry.getConflictPriority()));
			wEndPoint.setRawUrl(aUrl);
			aStoreD.setEndPoint(wEndPoint, aRequest);
		}
	}

	/**
	 * Parses the request body, and when the payload has a non-empty X3 key, asks the store to
	 * apply the action to the link between that key and the sync source uuid. It then returns the
	 * resource re-read by that uuid. With a null or empty key nothing is stored and null is
	 * returned.
	 */
	private IContent OperationLinked(final IRequest aRequest, String action, IProviderContext aContext, ISchema aSchema) throws CXSDataException {
		CSDataEntry wReceivedEntry = new CSDataEntryX3(aSchema);
		wReceivedEntry.setRequest(aRequest);
		wReceivedEntry.fromXml(aContext.getXmlRequest().getDocumentElement());
		String aIdLocal = wReceivedEntry.getSDataPayload().getKey().getX3Key();
		if (aIdLocal != null && aIdLocal.length() != 0) {
			ISyncStore wStore = (ISyncStore) getX3Context().getSynchroService().getStore();
			// setUuid takes parallel one-element lists for action, ERP key, uuid and resource
			// name; all four must stay the same length.
			List<String> actions = new ArrayList<String>();
			actions.add(action);
			List<String> erpKeys = new ArrayList<String>();
			erpKeys.add(aIdLocal);
			List<String> uuids = new ArrayList<String>();
			uuids.add(aRequest.getSDataRequest().getSyncSourceId());

			List<String> resourcekind = new ArrayList<String>();
			String name = aRequest.getResourceKind();
			CSchemaResourceKind wRsrc = aRequest.getAdapter().getSchema().getResourceKind(name);
			resourcekind.add(wRsrc.getName());
			wStore.setUuid(actions, erpKeys, uuids, resourcekind, aRequest);
			// Switching the request to uuid addressing makes the following get read the resource
			// by the sync source id just linked.
			aRequest.setUuid(true);
			aRequest.setResourceId(aRequest.getSDataRequest().getSyncSourceId());
			return aRequest.getAdapter().getResource(new CResourceRequestGet(aRequest.getProviderContext(), aRequest.getResourceKind(), aRequest.getResourceId(), false));
		}

		return null;
	}

	/**
	 * Creates a link with action "C" and answers CREATE. The status is set even when
	 * OperationLinked returned null because the payload had no key; a missing schema gives
	 * ContractNotFound error content.
	 */
	private IContent postLinked(final IRequest aRequest) throws Exception {
		ISyncAdapter wAdpater = (ISyncAdapter) aRequest.getAdapter();
		IProviderContext wContext = aRequest.getProviderContext();
		ISchema wSchema = wAdpater.getSchema();

		if (wSchema != null) {
			IContent wReceivedEntry = OperationLinked(aRequest, "C", wContext, wSchema);
			aRequest.getReply().setStatus(CDefs.EHttpStatus.CREATE);

			return wReceivedEntry;
		} else {
			CDiagnosis wDiag = new CDiagnosis();
			wDiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.ERRORPOST.toString());
			wDiag.setMessage("Link Post Failed : no contract found ");
			wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.ContractNotFound);
			wDiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
			CXSDataException wExec = new CXSDataException(wDiag);

			return getErrorMessage(wExec);
		}
	}

	/**
	 * Common entry for the tracked runs. It checks the resource kind, obtains the tracker, and
	 * launches the run when the tracker asks for a restart. A syncTarget POST is launched again on
	 * an existing tracker. Finally it returns the tracker's response and sets the reply location.
	 */
	private IContent postSyncExec(IRequest aRequest, String aRequestType) throws CXSDataException {
		String wSourceEndPoint = aRequest.getSDataRequest().getBaseUrl() + aRequest.getResourceKind();
		String wTrackingId = aRequest.getSDataRequest().getSyncSourceId();
		if (wTrackingId == null)
			wTrackingId = aRequest.getProviderContext().getTrackingId();

		// need to check name of resource kind
		String resourceKind = aRequest.getResourceKind();
		ISchema schema = aRequest.getAdapter().getSchema();
		CSchemaResourceKind wresource = null;
		// Any exception from the lookup is treated like an unknown kind and turned into a
		// ResourceKindNotFound diagnosis with NOTFOUND status.
		try {
			wresource = schema.getResourceKind(resourceKind);
		} catch (Exception e) {
		}
		if (wresource == null) {
			CDiagnosis wDiag = new CDiagnosis();
			wDiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.ERROR.toString());
			wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.ResourceKindNotFound);
			wDiag.setMessage("resourceKind " + resourceKind + " not found");
			wDiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
			wDiag.setStatusCode(CDefs.EHttpStatus.NOTFOUND.getStatus());

			throw new CXSDataException(wDiag);
		}

		CSyncDefs.ESyncMode wSyncMode = syncModeDefault;
		// The tracker is shared by later polls with the same id, so its flags decide whether this
		// call starts new work.
		CASyncTracker wTracker = getTracker(aRequestType, wSourceEndPoint, wTrackingId, aRequest);

		// The restart flag is cleared before launching so that a concurrent poll does not start a
		// second run for the same tracker.
		if (wTracker.mustReLaunch()) {
			wTracker.setMustRestart(false);
			wTracker.setPhaseDetail("starting " + aRequestType + " request");
			wTracker.setPhase("start synchronization query");
			// Fetching the tracker again also resets its response to the default one after the
			// phase texts are set.
			wTracker = getTracker(aRequestType, wSourceEndPoint, wTrackingId, aRequest);
			launchThreadSynchroRequest(wSyncMode, aRequest, wTracker, aRequestType);
			wTracker.setRequestType(aRequestType);
		} else {
			// the request has already been posed we must Re-launch the
			// execution
			if (aRequestType.equalsIgnoreCase("syncTarget")) {
				EHttpMethod wHttpMethod = aRequest.getHttpMethod();
				if (wHttpMethod == EHttpMethod.POST)
					launchThreadSynchroRequest(wSyncMode, aRequest, wTracker, aRequestType);
			}

		}
		ISDataResponse response = wTracker.getResponse(aRequest);
		if (response != null && response.getStatus() != null)
			aRequest.getReply().setStatus(response.getStatus());
		// the URL of the tracker, which the client polls
		aRequest.getReply().setLocation(wTracker.getLocation());

		return response.getContent();
	}

	/**
	 * Exceptions from postSyncExec propagate to the caller unchanged.
	 */
	private IContent postSyncResult(IRequest aRequest) throws Exception {
		return postSyncExec(aRequest, "syncResult");
	}

	/**
	 * Every failure is turned into error content, so a syncSource POST or page GET never throws;
	 * other exceptions are wrapped in an ApplicationDiagnosis.
	 */
	private IContent postSyncSource(IRequest aRequest) {
		try {
			return postSyncExec(aRequest, "syncSource");
		} catch (Exception e) {
			if (e instanceof CXSDataException)
				return getX3Context().getErrorMessage(e);
			CDiagnosis wDiag = new CDiagnosis();
			wDiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.ERROR.toString());
			wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationDiagnosis);
			wDiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
			wDiag.setStackTrace(e);
			wDiag.setMessage("can't perform syncSource request");
			CXSDataException wExec = new CXSDataException(wDiag);
			return getX3Context().getErrorMessage(wExec);
		}
	}

	/**
	 * Only CXSDataException is turned into error content; unchecked exceptions propagate.
	 */
	private IContent postSyncTarget(IRequest aRequest) throws CXSDataException {
		try {
			return postSyncExec(aRequest, "syncTarget");
		} catch (CXSDataException e) {
			return getX3Context().getErrorMessage(e);
		}
	}

	/**
	 * Parses the digest in the body and, when the store supports synchronization, records its
	 * endpoints and missing collection infos through updateDigest. The parsed entry is returned as
	 * received.
	 */
	private IContent putDigest(IRequest aRequest) throws Exception {
		IStore wStore = getX3Context().getSynchroService().getStore();

		CSyncEntry wEntry = new CSyncEntry(aRequest.getAdapter().getSchema());
		wEntry.setRequest(aRequest);
		wEntry.fromXml(aRequest.getProviderContext().getXmlRequest().getDocumentElement());

		if (wStore instanceof ISyncStore) {
			ISyncStore wStoreD = (ISyncStore) wStore;
			ISyncDigest wDigest = wEntry.getPayloadDigest();
			updateDigest(wDigest, wStoreD, aRequest);
		}

		return wEntry;
	}

	/**
	 * Updates a link with action "U" and answers OK; a missing schema gives ContractNotFound error
	 * content with an ERRORPUT code.
	 */
	private IContent putLinked(final IRequest aRequest) throws Exception {
		ISyncAdapter wAdpater = (ISyncAdapter) aRequest.getAdapter();
		IProviderContext wContext = aRequest.getProviderContext();

		ISchema wSchema = wAdpater.getSchema();
		if (wSchema != null) {
			IContent wReceivedEntry = OperationLinked(aRequest, "U", wContext, wSchema);

			aRequest.getReply().setStatus(CDefs.EHttpStatus.OK);

			return wReceivedEntry;
		}

		CDiagnosis wDiag = new CDiagnosis();
		wDiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.ERRORPUT.toString());
		wDiag.setMessage("Link Put Failed : no contract found ");
		wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.ContractNotFound);
		wDiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
		CXSDataException wExec = new CXSDataException(wDiag);

		return getErrorMessage(wExec);
	}

	/**
	 * Runs on the handler thread for "syncResult". It appends the received feed to the tracker's
	 * requests and marks the run as ended; without a body it records a technical error at index 0
	 * and leaves the waiting flag unchanged.
	 */
	@HandlerThread(name = "syncResult")
	public void syncPostSyncResult(IRequest aRequest, CASyncTracker aTracker) {
		try {
			CSyncFeed wFeed = new CSyncFeed(aRequest.getAdapter().getSchema(), aRequest);

			if (aRequest.getProviderContext().getXmlRequest() == null) {
				CDiagnosis wdiag = new CDiagnosis();
				wdiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.ERRORGET.toString());
				wdiag.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationNotFound);
				wdiag.setMessage("syncResult Post Failed : No SyncResult feed present in request");
				wdiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
				CXSDataException wexec = new CXSDataException(wdiag);
				aTracker.addTechnicalError(0, getErrorMessage(wexec));
			} else {
				wFeed.fromXml(aRequest.getProviderContext().getXmlRequest().getDocumentElement());

				// Using the current list size as the index appends the feed after any earlier
				// requests.
				aTracker.addRequest(aTracker.getListRequest().size(), wFeed);
				aTracker.setMustWaitEnd(false);
			}
		} catch (Exception e) {
			aTracker.setMustWaitEnd(false);
			e.printStackTrace();
			// A CXSDataException also becomes the response content; in every case a generic
			// diagnosis with the exception message is recorded as a technical error.
			if (e instanceof CXSDataException) {
				aTracker.getResponse(aRequest).setContent(getErrorMessage(e));
			}
			CDiagnosis wdiag = new CDiagnosis();
			wdiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.ERRORGET.toString());
			wdiag.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationNotFound);
			wdiag.setMessage("syncResult Post Failed : " + e.getMessage());
			wdiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
			CXSDataException wexec = new CXSDataException(wdiag);
			aTracker.addTechnicalError(0, getErrorMessage(wexec));
		}
	}

	/**
	 * Runs on the handler thread for "syncSource" and is synchronized on the handler, so it never
	 * overlaps syncPostSyncTarget or another source run on the same instance. It builds the feed
	 * of resources changed since the received digest and stores it as pages in the tracker.
	 */
	@HandlerThread(name = "syncSource")
	public synchronized void syncPostSyncSource(IRequest aRequest, CASyncTracker aTracker) {
		IActivityLogger logger = CSDataLog.getlogger(getX3Context().getServiceConfig().getLogDir().getAbsolutePath());
		try {
			CSchemaResourceKind wRsrc = null;
			wRsrc = aRequest.getAdapter().getSchema().getResourceKind(aRequest.getResourceKind());
			// An unusable resource kind records an error and stops the request.
			if (wRsrc == null || !wRsrc.isSyncSource()) {
				CDiagnosis wDiag = new CDiagnosis();
				wDiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.CANTPOST.toString());
				wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.BadQueryParameter);
				wDiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
				wDiag.setStatusCode(CDefs.EHttpStatus.BADREQUEST.getStatus());
				wDiag.setMessage("$syncSource :can't execute syncSource maybe resourcekind is not valid of syncSource is not authorized");

				CXSDataException wExec = new CXSDataException(wDiag);
				aTracker.addTechnicalError(0, getErrorMessage(wExec));
				wExec.printStackTrace();
				aTracker.getResponse(aRequest).setContent(getErrorMessage(wExec));
				return;

			}
			ITracer tracer = getX3Context().getTracer();
			tracer.trace(this, "launch syncSource");

			IContractAdapter wAdpater = aRequest.getAdapter();
			IProviderContext wContext = aRequest.getProviderContext();

			// retrieve X3Resource in x3
			IResources wResources = null;
			IResourcesRequest wResourceRequest = null;
			IResourcesRequest wResourceRequestDelete = null;

			// While mustWaitEnd is true a poll sees the run as still busy; it is cleared only when
			// the feed is complete.
			aTracker.setMustWaitEnd(true);
			aTracker.setMustRestart(false);

			tracer.trace(this, "start.  updateSynchronisation Table");
			tracer.trace(this, "end.  updateSynchronisation Table");

			// récupération de la synchrodigest sauvegarder
			CSyncEntry wentry = null;
			// A digest in the body is kept in the tracker at the request's start index, with its
			// raw XML, so that later calls without a body can reuse it.
			if (wContext.getXmlRequest() != null) {
				tracer.trace(this, "read SyncDigest in body request");
				wentry = new CSyncEntry(aRequest.getAdapter().getSchema());
				wentry.setRequest(aRequest);
				wentry.fromXml(wContext.getXmlRequest().getDocumentElement());
				aTracker.addRequest(wContext.getStartIndex(), wentry);
				aTracker.addIn(wContext.getStartIndex(), wContext.getXmlRequest().getDocumentElement());

			} else {
				tracer.trace(this, "retrieve syncDigest saved");

				// from tracker
				if (!(aTracker.getListRequest().size() == 0) && aTracker.getListRequest().get(0) instanceof CSyncEntry) {
					wentry = (CSyncEntry) aTracker.getListRequest().get(0);
				} else {
					// consider that the request has already been received
					aTracker.setMustRestart(true);
					CDiagnosis wDiag = new CDiagnosis();
					wDiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.CANTPOST.toString());
					wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.BadQueryParameter);
					wDiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
					wDiag.setMessage("$syncSource :can't retrieve syncDigest");
					wDiag.setStatusCode(CDefs.EHttpStatus.BADREQUEST.getStatus());
					CXSDataException wExec = new CXSDataException(wDiag);
					wExec.printStackTrace();
					aTracker.addTechnicalError(wContext.getStartIndex(), getErrorMessage(wExec));
					aTracker.getResponse(aRequest).setContent(getErrorMessage(wExec));

				}
			}
			if (wentry == null) {
				aTracker.setMustRestart(true);
				CDiagnosis wdiag = new CDiagnosis();
				wdiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.ERROR.toString());
				wdiag.setCode(CDiagnosisDefs.ESDataErrorCode.BadQueryParameter);
				wdiag.setMessage("can't retrieve syncEntry with digest : ");
				wdiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
				wdiag.setStatusCode(CDefs.EHttpStatus.BADREQUEST.getStatus());
				CXSDataException wexec = new CXSDataException(wdiag);
				wexec.printStackTrace();
				aTracker.addTechnicalError(0, getErrorMessage(wexec));
				aTracker.getResponse(aRequest).setContent(getErrorMessage(wexec));
				return;

			}

			// Audit events are folded in first, so the local digest read next already counts
			// recent changes.
			updateSynchroTableFromAudit(aRequest, aTracker);

			ISyncDigest wReceivedDigest = wentry.getPayloadDigest();

			ISyncDigest wCurrentDigest = ((CSyncEntry) getDigest(aRequest, true)).getPayloadDigest();
			ISyncDigestEntry wEntryDigestCurrent = null;
			// la liste des entry a synchroniser
			Map<String, Long> wListtickPerEndpoint = new Hashtable<String, Long>();

			for (ISyncDigestEntry digestEntry : wReceivedDigest.getDigestEntries()) {
				traceDigestEntry(tracer, "received", digestEntry);
				wEntryDigestCurrent = wCurrentDigest.getEntryFromEndPoint(digestEntry.getEndpoint());
				traceDigestEntry(tracer, "find source", digestEntry);
				// toutes ces entrées doivent etre synchroniser
				if (wEntryDigestCurrent == null || !(wEntryDigestCurrent.getTick() >= digestEntry.getTick()) || wEntryDigestCurrent.getEndpoint().equalsIgnoreCase(wReceivedDigest.getOrirgin())) {
					continue;
				}
				// Map keys are endpoints with the resource kind removed literally; a later put for
				// the same key replaces the earlier tick.
				String wEndPoint = digestEntry.getEndpoint().replace(aRequest.getResourceKind(), "");
				tracer.trace(this, "add endpoint that need update - " + wEndPoint);

				wListtickPerEndpoint.put(wEndPoint, digestEntry.getTick());

			}

			// we must look for some entry point that are on x3 but not on
			// source
			List<ISyncDigestEntry> wListEntryToAdd = wCurrentDigest.getDeltaListEntry(wReceivedDigest);

			for (ISyncDigestEntry item : wListEntryToAdd) {
				String wEndPoint = item.getEndpoint().replace(aRequest.getResourceKind(), "");

				wListtickPerEndpoint.put(wEndPoint, 0L);
			}

			ISyncStore wStore = (ISyncStore) getX3Context().getSynchroService().getStore();
			// readlistOfUuid for each endpt
			List<IErpResource> wListResources = new ArrayList<IErpResource>();

			String queryCondition = "";
			String queryConditionDelete = "";
			tracer.trace(this, "read list of local key for endpoint");

			// Hashtable iteration order is unspecified, so the order of resources collected across
			// endpoints follows no fixed sequence.
			for (String endpoint : wListtickPerEndpoint.keySet()) {
				ISyncDigestEntry wDigestentry = wCurrentDigest.getEntryFromEndPoint(endpoint);
				if (wDigestentry != null) {
					logger.log(this, "syncSource", Level.INFO, "get list key tick start=[" + wListtickPerEndpoint.get(endpoint) + "} tick end=[" + wDigestentry.getTick() + "]");
					// Only endpoints with a local digest entry are read; the store returns the
					// resources between the start tick and the local tick.
					List<IErpResource> wListToAdd = wStore.getListResource(wListtickPerEndpoint.get(endpoint), wDigestentry.getTick(), endpoint, aRequest);
					wListResources.addAll(wListToAdd);
				}
			}
			logger.log(this, "syncSource", Level.INFO, "nb elem to read " + wListResources.size());
			tracer.trace(this, "nb entry to read nb=" + wListResources.size());
			ISchema wSchema = aRequest.getAdapter().getSchema();
			CSchemaResourceKind wResource = wSchema.getResourceKind(aRequest.getResourceKind());
			// When the schema has no collection for the resource name, no feed is built and
			// mustWaitEnd is left as set above.
			CXSchemaTypeCollection wCol = (CXSchemaTypeCollection) wSchema.findCollection(wResource.getName());
			IPage wPage = null;
			IPage wPageD = null;

			if (wCol != null) {
				int maxQueryEntry = CXStringUtils.strToInt(getX3Context().getServiceConfig().getProperty(DEFAULT_MAX_QUERY_SYNC), 50);
				int startIndexPage = aRequest.getProviderContext().getStartIndex();
				// Example: with 50 keys per query, start index 0 and 120 resources, nbLoop is 2,
				// plus 1 for the remainder, so 3. With start index 60 there are 60 to read, so
				// nbLoop is 2 and page numbering begins after page 1.
				int nbResourceToRead = wListResources.size() - startIndexPage;
				int nbLoop = nbResourceToRead / maxQueryEntry;
				int nbPage = startIndexPage / maxQueryEntry;
				if (nbResourceToRead % maxQueryEntry != 0)
					nbLoop++;
				tracer.trace(this, "nb page to read " + nbLoop);
				aTracker.setLoopCount(nbLoop);
				aTracker.setPhase("generate Synchronisation feed");
				aTracker.setPhaseDetail("retrieve synchronisation entry");
				for (int i = 0; i < nbLoop; i++) {
					aTracker.setLoopIndex(i);
					// Page numbers are 1-based relative to the start index, since nbPage is
					// incremented before each batch is used.
					nbPage++;
					queryCondition = "";
					queryConditionDelete = "";
					// Both the lower and the upper bound are offset by startIndexPage.
					for (int j = (maxQueryEntry * i) + startIndexPage; j < wListResources.size() && j < (maxQueryEntry * (i + 1)) + startIndexPage; j++) {
						IErpResource item = wListResources.get(j);

						// Resources without an ERP key cannot be queried and are left out of both
						// conditions.
						if (item.getErpKey() == null || item.getErpKey().length() == 0) {
							continue;
						}

						if (item.isDelete()) {
							if (queryConditionDelete.length() != 0)
								queryConditionDelete += " OR ";
							// Keys are joined into a filter such as "$erpkey$ eq 'K1' OR $erpkey$
							// eq 'K2'"; deleted and existing resources go to separate filters
							// because they are read through different page types.
							queryConditionDelete += "$erpkey$ eq " + "'" + item.getErpKey() + "'";

						} else {
							if (queryCondition.length() != 0)
								queryCondition += " OR ";

							queryCondition += "$erpkey$ eq " + "'" + item.getErpKey() + "'";
						}
					}

					if ((queryCondition != null && queryCondition.length() != 0) || (queryConditionDelete != null && queryConditionDelete.length() != 0)) {
						tracer.trace(this, "queryCondition for exists entries =" + queryCondition);
						tracer.trace(this, "queryCondition for deleted entries=" + queryConditionDelete);
						logger.log(this, "syncSource", Level.INFO, "query condition =[" + queryCondition + "] , query condition delete =[" + queryConditionDelete + "]");
						wResourceRequest = new CSyncSourceRequest(wContext, aRequest, true);
						wResourceRequestDelete = new CSyncSourceRequestDelete(wContext, aRequest, true);

						try {
							// A batch is queried only while the tracker holds no more than nbPage
							// pages.
							if (aTracker.getListPage().size() <= nbPage) {
								if (queryCondition != null && queryCondition.length() != 0) {
									// The filter is set on the shared provider context just before
									// each read, so the update query must finish before the delete
									// filter replaces it.
									wContext.setWhere(queryCondition);
									wResources = wAdpater.getResources(wResourceRequest, getNewPage(wResourceRequest));
									if (wResources instanceof IPage) {
										wPage = (IPage) wResources;
										// first generate the feed
										wPage.generateFeed(aRequest);

										aTracker.addPage(nbPage, wPage);
									}
								}
								if (queryConditionDelete != null && queryConditionDelete.length() != 0) {
									wContext.setWhere(queryConditionDelete);
									wResources = wAdpater.getResources(wResourceRequestDelete, getNewPage(wResourceRequestDelete));
									if (wResources instanceof IPage) {
										wPageD = (IPage) wResources;
										// first generate the feed
										wPageD.generateFeed(aRequest);

										// The delete page takes the slot after the update
										// page's, so the next batch starts one slot later.
										aTracker.addPage(++nbPage, wPageD);
									}
								}
								// wPage and wPageD are declared outside the loop and never reset,
								// so this error path fires only while no batch has yet produced a
								// page.
								if (wPage == null && wPageD == null) {
									aTracker.setMustRestart(true);
									CDiagnosis wdiag = new CDiagnosis();
									wdiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.ERRORGET.toString());
									wdiag.setCode(CDiagnosisDefs.ESDataErrorCode.BadQueryParameter);
									wdiag.setMessage("Collection Get Failed : can't retrieve pages of syncSource");
									wdiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
									wdiag.setStatusCode(CDefs.EHttpStatus.NOTFOUND.getStatus());
									CXSDataException wexec = new CXSDataException(wdiag);
									wexec.printStackTrace();
									aTracker.addTechnicalError(nbPage, getErrorMessage(wexec));
									aTracker.getResponse(aRequest).setContent(getErrorMessage(wexec));
									aRequest.getReply().setContent(getErrorMessage(wexec));

								}
							}
						} catch (Exception e) {
							// A CXSDataException is recorded at this page number and rethrown to
							// the outer handler, which ends the run. Any other exception is
							// recorded as a generic diagnosis and the loop goes on with the next
							// batch.
							aTracker.setMustRestart(true);
							aTracker.setMustWaitEnd(true);
							e.printStackTrace();
							if (e instanceof CXSDataException) {
								aTracker.addTechnicalError(nbPage, getErrorMessage(e));
								throw (e);
							}

							CDiagnosis wdiag = new CDiagnosis();
							wdiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.ERRORGET.toString());
							wdiag.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationDiagnosis);
							wdiag.setMessage("Collection Get Failed : ");
							wdiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
							wdiag.setStackTrace(e);
							CXSDataException wexec = new CXSDataException(wdiag);
							wexec.printStackTrace();
							aTracker.addTechnicalError(wContext.getStartIndex(), getErrorMessage(wexec));
							aTracker.getResponse(aRequest).setContent(getErrorMessage(wexec));
							aRequest.getReply().setContent(getErrorMessage(wexec));

						}
					}
				}
				// nothing changed since the received digest: the feed has no entry, only the digest
				if (aTracker.getListPage().isEmpty()) {
					// The empty feed is cast to CSyncFeed so that the current digest can be
					// attached, and it is stored as response number 1.
					CSDataFeed wEmpty = getNewPage(new CSyncSourceRequest(wContext, aRequest, true)).getFeedEmpty(aRequest);
					((CSyncFeed) wEmpty).setDigest(wCurrentDigest);
					aTracker.addResponse(1, wEmpty);
				}
				logger.logInfo("syncSource End", "syncSource", "end synchronization");
				// Clearing the waiting flag tells polls that the pages are complete.
				aTracker.setMustWaitEnd(false);
			}
		} catch (Exception e) {
			logger.logInfo("syncSource End", "syncSource", "failed synchronisation");
			aTracker.setMustRestart(true);
			aTracker.setMustWaitEnd(true);
			e.printStackTrace();
			if (e instanceof CXSDataException) {
				aTracker.addTechnicalError(0, ((CXSDataException) e).getListDiagnosis().get(0));
				aTracker.getResponse(aRequest).setContent(getErrorMessage(e));
			} else {
				CDiagnosis wdiag = new CDiagnosis();
				wdiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.ERRORGET.toString());
				wdiag.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationDiagnosis);
				wdiag.setMessage("$syncSource Failed : unable to retreive synchronised entry");
				wdiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
				wdiag.setStackTrace(e);
				CXSDataException wexec = new CXSDataException(wdiag);
				wexec.printStackTrace();
				aTracker.addTechnicalError(0, wdiag);
				try {
					aTracker.getResponse(aRequest).setContent(getErrorMessage(wexec));
					aRequest.getReply().setContent(getErrorMessage(wexec));

				} catch (Exception e2) {
					e2.printStackTrace();
				}

			}
		}
	}

	/**
	 * Runs on the handler thread for "syncTarget" and is synchronized on the handler like the
	 * source run. It applies a received sync feed: it adds missing endpoints, resolves conflicts
	 * against the target digest, writes sync states and raises collection ticks and the audit
	 * sequence number. The response feed is stored at slot 0.
	 */
	@HandlerThread(name = "syncTarget")
	public synchronized void syncPostSyncTarget(IRequest aRequest, CASyncTracker aTracker) throws CXSDataException {
		// if not available
		CSchemaResourceKind wRsrc = null;
		// Exceptions from the lookup are swallowed, so an unknown kind reaches the check below as
		// null.
		try {
			wRsrc = aRequest.getAdapter().getSchema().getResourceKind(aRequest.getResourceKind());
		} catch (Exception e) {
		}
		// An unusable resource kind records an error and stops processing.
		if (wRsrc == null || !wRsrc.isSyncTarget()) {
			CDiagnosis wDiag = new CDiagnosis();
			wDiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.CANTPOST.toString());
			wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.BadQueryParameter);
			wDiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
			wDiag.setMessage("$synctarget :can't execute syncSource maybe resourcekind is not valid of syncSource is not authorized");
			CXSDataException wExec = new CXSDataException(wDiag);
			aTracker.addTechnicalError(0, getErrorMessage(wExec));
			aRequest.getReply().setContent(getErrorMessage(wExec));
			return;
		}

		CSyncAdapter wAdapter = (CSyncAdapter) aRequest.getAdapter();

		IProviderContext wContext = aRequest.getProviderContext();

		ISyncStore wStore = (ISyncStore) getX3Context().getSynchroService().getStore();

		aTracker.setMustWaitEnd(true);
		aTracker.setPhase("start Synchronisation information");

		CSyncFeed wSourceFeed = null;
		// A feed in the body is stored in the tracker at the start index with its raw XML; without
		// a body the first stored request is reused if it is a sync feed.
		if (wContext.getXmlRequest() != null) {
			wSourceFeed = new CSyncFeed(aRequest.getAdapter().getSchema(), aRequest);
			wSourceFeed.fromXml(wContext.getXmlRequest().getDocumentElement());
			aTracker.addRequest(wContext.getStartIndex(), wSourceFeed);
			aTracker.addIn(wContext.getStartIndex(), wContext.getXmlRequest().getDocumentElement());

		} else {

			// Retrieve syncFeed from tracker
			if (!(aTracker.getListRequest().size() == 0) && aTracker.getListRequest().get(0) instanceof CSyncFeed) {
				wSourceFeed = (CSyncFeed) aTracker.getListRequest().get(0);
			} else {
				CDiagnosis wDiag = new CDiagnosis();
				wDiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.CANTPOST.toString());
				wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.BadQueryParameter);
				wDiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
				wDiag.setMessage("$syncTarget :can't retrieve syncSource");
				CXSDataException wExec = new CXSDataException(wDiag);
				// When no feed is found, the error becomes the response at the start index; the
				// work below is skipped because the feed stays null, and the waiting flag is still
				// cleared at the end.
				aTracker.addResponse(wContext.getStartIndex(), getErrorMessage(wExec));
			}
		}
		try {
			ISchema wSchema = wAdapter.getSchema();
			if (wSchema != null && wSourceFeed != null) {

				// update synchronisation from from audit table
				updateSynchroTableFromAudit(aRequest, aTracker);

				ISyncDigest wTargetDigest = ((CSyncEntry) getDigest(aRequest, false)).getPayloadDigest();
				ISyncDigest wSourceDigest = wSourceFeed.getDigest();

				IEndPointList wEndPointList = wStore.getEndPointList(aRequest);

				// Auto add Missing endpoints (if required)
				for (ISyncDigestEntry item : wSourceDigest.getDigestEntries()) {
					// Each source endpoint without an alias is registered immediately, and the
					// list is re-read so the next new alias counts it; two new endpoints after
					// "CUR" and "S1" become "S3" then "S4".
					if (wEndPointList.getAliasFromUrl(item.getEndpoint().replace(aRequest.getResourceKind(), "")) == null) {
						// The new alias is "S" plus the alias count + 1, as in manageEndpoint.
						CEndPoint wEndpoint = new CEndPoint(item.getEndpoint().replace(aRequest.getResourceKind(), ""), "S" + (wEndPointList.getAlias().size() + 1), item.getConflictPriority());
						wStore.setEndPoint(wEndpoint, aRequest);
						wEndPointList = wStore.getEndPointList(aRequest);
					}
				}

				Map<String, ISyncState> wListSourceSyncState = new Hashtable<String, ISyncState>();

				// Source states are keyed by uuid; a repeated uuid keeps the last state, and a
				// null uuid or state makes Hashtable.put throw NullPointerException, which the
				// catch below reports.
				for (CAtomEntry wAtomEntry : wSourceFeed.getEntries()) {
					CSyncEntry wSyncEntry = (CSyncEntry) wAtomEntry;
					ISyncState wSyncState = wSyncEntry.getSyncState();
					wListSourceSyncState.put(wSyncEntry.getUuid(), wSyncState);
				}

				// listTargetSyncState est une struct inverse => ERPKEY / tab
				// syncState
				Map<String, ISyncState> wListTargetSyncState = wStore.getX3MapSyncState(wListSourceSyncState.keySet(), aRequest);

				aRequest.retrieveX3key();

				CSyncConflictsHandler wSyncConflictsHandler = new CSyncConflictsHandler(aRequest, wSourceFeed, aTracker);

				// The conflict handler builds the response feed and collects the sync states to
				// write; both are used below.
				CSyncFeed wFeedResponse = wSyncConflictsHandler.resolveConflictsWithDigest(wTargetDigest, wSourceDigest, wListSourceSyncState, wListTargetSyncState);

				// Add missing endpoint on target.
				aTracker.setPhaseDetail("Creating endpoints on target side if necessary.");
				for (ISyncDigestEntry item : wSourceDigest.getDigestEntries()) {
					// The endpoint list is re-read for each entry so that aliases created by
					// earlier iterations are counted.
					manageEndpoint(item, aRequest, wStore, wStore.getEndPointList(aRequest));
				}

				// Update synchros states of inserted/updated entries.
				aTracker.setPhaseDetail("Updating synchronisation table.");

				IX3SyncState wX3SyncState = wStore.setResources(wSyncConflictsHandler.getSyncStateToUpdate(), aRequest);

				List<ICollectionInfo> wColInfo = wStore.getListCollectionInformation(aRequest, true);

				if (wX3SyncState != null) {
					long seqAudit = -1;

					// The returned state holds parallel lists indexed by i: ERP key, uuid, alias,
					// resource name, tick, and optional error id and message.
					for (int i = 0; i < wX3SyncState.getKeyErp().size(); i++) {
						String wUuid = wX3SyncState.getResourceUuid().get(i);
						CSyncEntry wEntry = (CSyncEntry) wFeedResponse.getEntry(wUuid);

						// The error lists may be shorter than the key list, so the index is
						// checked before an error is attached to the matching response entry.
						if (wX3SyncState.hasErrors() && i < wX3SyncState.getErrMes().size()) {
							if (!(wX3SyncState.getErrMes().get(i).length() == 0)) {
								CDiagnosis wdiag = new CDiagnosis();
								wdiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.ERROR.toString());
								wdiag.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationDiagnosis);
								wdiag.setMessage("Error while updating synchronisation table" + " :  " + "error id : " + wX3SyncState.getErrId().get(i) + " mess :" + wX3SyncState.getErrMes().get(i));
								wdiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
								wEntry.getDiagnosis().add(wdiag);
							}
						}

						// try to update tick by updating tables
						// update by ticks collection information table
						// read resource as they are in x3 and update
						// collection
						String alias = wX3SyncState.getAlias().get(i);
						boolean find = false;
						String resName = wX3SyncState.getResourceName().get(i);
						for (int k = 0; k < wColInfo.size() && !find; k++) {
							ICollectionInfo wItem = wColInfo.get(k);
							// Every collection info with the row's alias and resource name is
							// checked. The tick is raised to one past the row's tick only if it is
							// not already higher: a tick of 7 with row tick 7 becomes 8, while row
							// tick 6 leaves it unchanged. The info is changed in place, so later
							// rows compare against the raised value.
							if (wItem.getAlias().equalsIgnoreCase(alias) && wItem.getResName().equalsIgnoreCase(resName)) {
								// update value from X3
								// tick of entry = tick of collection for
								// the current database.
								long tick = wX3SyncState.getTick().get(i);
								if (wItem.getTick() <= wX3SyncState.getTick().get(i)) {
									wItem.setTick(tick + 1);
									wStore.setCollectionInformation(wItem, aRequest);
								}
							}
						}
						// update the audit number seq.
						CSDataStructTechComm wTechComm = (CSDataStructTechComm) wEntry.getStructTechComm();
						// An unparsable or missing audit sequence gives -1, which never raises the
						// maximum.
						long wAudiSeq = CXStringUtils.strToLong(wTechComm.getAudseq(), -1);
						System.out.println("check sync Number old [" + seqAudit + "] new [" + wAudiSeq + "]");
						if (seqAudit < wAudiSeq) {
							System.out.println("update sync Number old [" + seqAudit + "] new [" + wAudiSeq + "]");
							seqAudit = wAudiSeq;
						}

					}

					// The highest sequence seen plus one is stored as the next starting point;
					// sequences 12, 15 and 9 store 16, and if none were found nothing is written.
					if (seqAudit != -1) {
						wStore.setLastSequenceNumberSynchro(seqAudit + 1, aRequest);
					}

				}

				aTracker.addResponse(0, wFeedResponse);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A CXSDataException contributes its first diagnosis and becomes the response content;
			// other exceptions are wrapped and stored as the response at the start index.
			if (e instanceof CXSDataException) {
				aTracker.addTechnicalError(0, ((CXSDataException) e).getListDiagnosis().get(0));
				aTracker.getResponse(aRequest).setContent(getErrorMessage(e));
			} else {
				CDiagnosis wdiag = new CDiagnosis();
				wdiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.ERROR.toString());
				wdiag.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationDiagnosis);
				wdiag.setMessage("Sync Target Failed : " + e.getMessage());
				wdiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
				wdiag.setStackTrace(e);
				CXSDataException wexec = new CXSDataException(wdiag);
				aTracker.addTechnicalError(0, wdiag);
				aTracker.addResponse(wContext.getStartIndex(), getErrorMessage(wexec));
			}
		}
		// the run ended: a poll gets its result
		aTracker.setMustWaitEnd(false);
	}

	/**
	 * Writes one digest entry to the tracer between start and end markers; a null entry or prefix
	 * writes nothing.
	 */
	private void traceDigestEntry(ITracer atracer, String prefix, ISyncDigestEntry aDigestEntry) {
		if (aDigestEntry == null || prefix == null)
			return;
		atracer.trace(this, "--start trace " + prefix + " Digest Entry --");

		if (aDigestEntry != null)
			atracer.trace(this, "endpoint = " + aDigestEntry.getEndpoint());
		if (aDigestEntry != null)
			atracer.trace(this, "tick = " + aDigestEntry.getTick());
		if (aDigestEntry != null && aDigestEntry.getStamp() != null)
			atracer.trace(this, "stamp = " + aDigestEntry.getStamp().toString());
		if (aDigestEntry != null)
			atracer.trace(this, "conflict Prio = " + aDigestEntry.getConflictPriority());
		if (aDigestEntry != null)
			atracer.trace(this, "--  end trace " + prefix + " Digest Entry --");
	}

	/**
	 * Brings the store in line with a received digest: endpoints are added or reprioritized, and
	 * each endpoint lacking collection info gets one from the digest entry. The whole list is
	 * written back in one call at the end.
	 */
	private IContent updateDigest(ISyncDigest aDigest, ISyncStore wStore, IRequest aRequest) throws CXSDataException {
		IEndPointList wEndPointList = wStore.getEndPointList(aRequest);
		List<ICollectionInfo> wCollectionInfos = wStore.getListCollectionInformation(aRequest);
		// Working on a new list means infos are added without modifying the list the store
		// returned; containsCollection still checks that original list.
		List<ICollectionInfo> wListColInfo = new ArrayList<ICollectionInfo>();
		wListColInfo.addAll(wCollectionInfos);
		for (ISyncDigestEntry item : aDigest.getDigestEntries()) {
			// manage add endpoit
			manageEndpoint(item, aRequest, wStore, wEndPointList);
			// The endpoint list is re-read after manageEndpoint so that an endpoint it just
			// created can be found by index below.
			wEndPointList = wStore.getEndPointList(aRequest);
			// add collection only if missing
			String aUrl = item.getEndpoint().replace(aRequest.getResourceKind(), "");

			int index = wEndPointList.getUrl().indexOf(aUrl);
			String url = "";

			if (index != -1)
				url = wEndPointList.getUrl().get(index);
			if (!containsCollection(wCollectionInfos, url)) {
				// we generate the info collection with the current value
				CSpgmAlsColInfoParam wPram = new CSpgmAlsColInfoParam();
				wPram.setAlias(wEndPointList.getAlias().get(index));
				// The new info takes the alias and the lower-cased raw URL at the same index in
				// the parallel endpoint lists, plus the tick, priority and timestamp of the digest
				// entry.
				wPram.setUrl(wEndPointList.getRawUrl().get(index).toLowerCase());
				wPram.setTick(item.getTick());
				wPram.setConflictPriority(item.getConflictPriority());
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(item.getStamp().getTime());
				wPram.setTimeStamp(cal);
				wPram.setResName(aRequest.getAdapter().getSchema().getResourceKind(aRequest.getResourceKind()).getName());
				wListColInfo.add(wPram);
			}
		}

		wStore.setListCollectionInformation(wListColInfo, aRequest);

		return aDigest;
	}

	/**
	 * Turns audit events recorded since the last synchronized sequence into sync-state rows. Each
	 * row gets a consecutive tick per resource name, continuing from the "CUR" collection tick. It
	 * then stores the new ticks, the rows and the next sequence number. It is synchronized on the
	 * handler and temporarily changes the request's resource kind.
	 */
	protected synchronized void updateSynchroTableFromAudit(IRequest aRequest, CASyncTracker aTracker) throws CXSDataException {
		// The request's resource kind is saved because the loops below switch it to each resource
		// name in turn.
		String stack = aRequest.getResourceKind();
		String defaultTz = getX3Context().getServiceConfig().getProperty(DEFAULTTIMEZONE);
		if (defaultTz == null || defaultTz.length() == 0)
			defaultTz = "UTC";
		TimeZone wTimeZoneDefault = TimeZone.getTimeZone(defaultTz);

		ISyncStore wStore = (ISyncStore) getX3Context().getSynchroService().getStore();
		long sequenceNumStart = wStore.getLastSequenceNumberSynchro(aRequest);

		// A last synchronized sequence of -1 means none is stored; the configured start is used,
		// or 0 when that is absent.
		if (sequenceNumStart == -1) {
			sequenceNumStart = CXStringUtils.strToLong(getX3Context().getServiceConfig().getProperty(DEFAULTAJA_LIST_SEQNUM), 0);
		}

		long sequenceNum = wStore.getLastSequenceNumber(aRequest);

		IActivityLogger logger = CSDataLog.getlogger(getX3Context().getServiceConfig().getLogDir().getAbsolutePath());
		logger.logInfo(this, "last seq number", " value=[" + sequenceNum + "]");

		// Events from the last synchronized sequence up to the store's latest sequence are read in
		// a single call.
		Collection<ISpgmParamAjaLst> wlistParam = wStore.getListResourceToUpdate(sequenceNumStart, sequenceNum, aRequest);

		logger.logInfo(this, "updatefromAudit", " wListparam size=[" + wlistParam.size() + "]");
		List<String> wResourceName = new ArrayList<String>();
		List<String> wErpKey = new ArrayList<String>();
		List<Calendar> wTimestmp = new ArrayList<Calendar>();
		List<String> wEvent = new ArrayList<String>();
		aTracker.setLoopCount(wlistParam.size());
		aTracker.setPhase("initialization");
		aTracker.setPhaseDetail("retrieve synchronisation event");
		int nbLoop = 0;
		for (ISpgmParamAjaLst item : wlistParam) {

			wResourceName.add(item.getResnam());
			// Every event must carry an ERP key; one without a key aborts the whole update with a
			// FATAL diagnosis, so the parallel lists never fall out of step.
			if (item.getKeyerp() != null && item.getKeyerp().length() != 0) {
				wErpKey.add(item.getKeyerp());
				wEvent.add(item.getEvt());
				wTimestmp.add(item.getTimeStamp(wTimeZoneDefault));
				aTracker.setLoopIndex(nbLoop++);
			} else {
				CDiagnosis aWhy = new CDiagnosis();
				aWhy.setApplicationCode(CDiagnosisDefs.EApplicationCode.ERROR.toString());
				aWhy.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationDiagnosis);
				aWhy.setMessage("an empty was setted during update of synctable");
				aWhy.setStatusCode(CDefs.EHttpStatus.INTERSERVERROR.getStatus());
				aWhy.setSeverity(CDiagnosisDefs.ESeverity.FATAL.toString());
				throw new CXSDataException(aWhy);
			}
		}

		List<ICollectionInfo> wColInfo = null; // list information of current
		// table.

		logger.logInfo(this, "updatefromAudit", " listOfERPKEyToUpdate size=[" + wErpKey.size() + "]");
		if (wErpKey.size() != 0) {
			// Row i of the returned state is matched with audit event i, since its timestamp and
			// event code are read from the audit lists by the same index.
			IX3SyncState wSyncStateX3 = wStore.getX3SyncStateSyncDefault(wErpKey, wResourceName, aRequest, false);
			logger.logInfo(this, "updateTick", " SyncStateX3 size=[" + wSyncStateX3.getTick().size() + "]");
			String currentResourcekind = aRequest.getResourceKind();
			String oldResourceKind = null;
			boolean mustUpdateTick = false;
			Map<String, Long> tickCollection = new TreeMap<String, Long>();
			for (int i = 0; (i < wSyncStateX3.getTick().size()); i++) {
				currentResourcekind = wSyncStateX3.getResourceName().get(i).toLowerCase();
				// The collection info is loaded once per resource name: only when the name changes
				// and has no tick recorded yet.
				if ((oldResourceKind == null || !oldResourceKind.toLowerCase().equals(currentResourcekind)) && !tickCollection.containsKey(currentResourcekind.toUpperCase())) {
					oldResourceKind = currentResourcekind;
					aRequest.setResourceKind(oldResourceKind);
					wColInfo = wStore.getListCollectionInformation(aRequest);
					if (wColInfo == null) {

						// When the first read returns null, the information is requested again
						// with the second flag set to true.
						wColInfo = wStore.getListCollectionInformation(aRequest, true);
					}

					aTracker.setLoopCount(wSyncStateX3.getKeyErp().size() + 1);
					aTracker.setLoopIndex(0);
					aTracker.setPhase("initialization");
					aTracker.setPhaseDetail("update synchronisation ticks");
					nbLoop = 0;

					ICollectionInfo wInfoCur = null;
					for (int j = 0; (j < wColInfo.size() && wInfoCur == null); j++) {
						ICollectionInfo wInfo = wColInfo.get(j);
						// The first "CUR" info gives the starting tick of this resource, stored
						// under its upper-cased name.
						if (wInfo.getAlias().equals("CUR")) {

							wInfoCur = wInfo;
							// tickCollection keys are the upper-cased resource names.
							tickCollection.put(wInfoCur.getResName().toUpperCase(), wInfoCur.getTick());

						}

					}
				}

				long tick = wSyncStateX3.getTick().get(i);
				String wName = wSyncStateX3.getResourceName().get(i).toUpperCase();
				// A resource with no "CUR" info starts numbering at 1.
				if (!(tickCollection.keySet().contains(wName)) )
				   tickCollection.put(wName, (long)1);
				
				long tickCollectionCur = tickCollection.get(wName);
				
				
				// Each row takes the current counter and the counter moves on by one. For example,
				// with a "CUR" tick of 10, three rows get ticks 10, 11 and 12, and 13 is left in
				// the map.
				tick = tickCollectionCur;
				tickCollectionCur++;
				tickCollection.put(wName, tickCollectionCur);
				aTracker.setLoopIndex(nbLoop++);
				wSyncStateX3.getTick().set(i, tick);

				mustUpdateTick = true;
				wSyncStateX3.getTimstp().set(i, wTimestmp.get(i));
				short delFlag = -1;
				// A delete event gets flag 0; any other event gets the number of known endpoints.
				if (wEvent.get(i).equalsIgnoreCase("D"))
					delFlag = 0;
				else {
					delFlag = (short) wStore.getEndPointList(aRequest).size();

				}

				// The flag list may be shorter than the rows, so it is appended to when there is
				// no entry at i to overwrite.
				if (wSyncStateX3.getResflagDel().size() > i) {
					wSyncStateX3.getResflagDel().set(i, delFlag);
				} else {
					wSyncStateX3.getResflagDel().add(delFlag);
				}

				// The resource timestamp is stored as epoch milliseconds in text form.
				wSyncStateX3.getResTimstp().set(i, Long.toString(wTimestmp.get(i).getTimeInMillis()));

			}
			// now we put all data in x3Table
			// and the tick of resource collection

			if (mustUpdateTick) {
				logger.logInfo(this, "updateTick", " Passed must update tick");
				// update tick values
				String defaultResourceKind = aRequest.getResourceKind();
				CSchemaResourceKind wRsrcKind = aRequest.getAdapter().getSchema().getResourceKind(defaultResourceKind);				
				
				for(String key : tickCollection.keySet()) {
					// retrieve current collection
					aRequest.setResourceKind(key);
					if(wRsrcKind!= null && ! key.equalsIgnoreCase(wRsrcKind.getName()))
						wColInfo.addAll(wStore.getListCollectionInformation(aRequest));							
				}
				aRequest.setResourceKind(defaultResourceKind);
				// Each "CUR" info whose resource is in the map gets the next free tick, so the
				// following run continues numbering from there.
				for (ICollectionInfo item : wColInfo) {
					if (tickCollection.keySet().contains(item.getResName().toUpperCase())&& item.getAlias().equals("CUR")) {
						item.setTick(tickCollection.get(item.getResName().toUpperCase()));
						wStore.setCollectionInformation(item, aRequest);
					}
				}

				// the alias must be reset for the update
				for (int k = 0; (k < wSyncStateX3.getAlias().size()); k++) {
					wSyncStateX3.getAlias().set(k, "CUR");
				}
				IX3SyncState wX3SyncState = wStore.setResources(wSyncStateX3, aRequest);
				logger.logInfo(this, "updateSyncState", "nbSyncState updated =[" + wX3SyncState.getAction().size() + "]");
				logger.logInfo(this, "updateSyncState", "action=[" + wX3SyncState.getAction().toString() + "] err=[" + wX3SyncState.getErrMes().toString() + "]");
				// Any error reported by the store aborts with a FATAL diagnosis that lists the
				// actions and messages.
				if (wX3SyncState.hasErrors()) {
					CDiagnosis aWhy = new CDiagnosis();
					aWhy.setApplicationCode(CDiagnosisDefs.EApplicationCode.ERROR.toString());
					aWhy.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationDiagnosis);
					aWhy.setMessage("can't update syncState from audit table");
					aWhy.setStackTraceStr("action=[" + wX3SyncState.getAction().toString() + "] err=[" + wX3SyncState.getErrMes().toString() + "]");
					aWhy.setStatusCode(CDefs.EHttpStatus.INTERSERVERROR.getStatus());
					aWhy.setSeverity(CDiagnosisDefs.ESeverity.FATAL.toString());
					throw new CXSDataException(aWhy);
				}

				// Storing the last processed sequence plus one makes the next run start after it;
				// if events ran up to 140, 141 is stored.
				boolean wOk = wStore.setLastSequenceNumberSynchro(sequenceNum + 1, aRequest);

				if (wX3SyncState != null && wOk) {
					aTracker.setLoopIndex(wSyncStateX3.getKeyErp().size() + 1);

				}

				// A failed sequence write is reported as an exception even though the rows were
				// already written.
				if (wX3SyncState == null || !wOk) {
					CDiagnosis wDiag = new CDiagnosis();
					wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationDiagnosis);
					wDiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
					wDiag.setMessage("can't set ticks for x3 resource");
					CXSDataException wexec = new CXSDataException(wDiag);
					throw wexec;
				}

			}
		}
		// The original resource kind is restored only on normal completion; a thrown exception
		// skips this step.
		aRequest.setResourceKind(stack);

	}
}
