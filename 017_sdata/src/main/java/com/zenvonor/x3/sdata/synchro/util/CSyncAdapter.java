package com.zenvonor.x3.sdata.synchro.util;

import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXStringUtils;
import com.zenvonor.x3.sdata.synchro.request.CSyncSourceRequestDelete;
import com.zenvonor.x3.shared.bundles.annotation.HandlerThread;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.IPage;
import com.zenvonor.x3.shared.sdata.interfaces.IResources;
import com.zenvonor.x3.shared.sdata.interfaces.ITransaction;
import com.zenvonor.x3.shared.sdata.interfaces.request.IAdapterRequest;
import com.zenvonor.x3.shared.sdata.interfaces.request.IResourceRequest;
import com.zenvonor.x3.shared.sdata.interfaces.request.IResourcesRequest;
import com.zenvonor.x3.shared.sdata.interfaces.request.IPageRequestDelete;
import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;
import com.zenvonor.x3.shared.sdata.interfaces.request.ISchemaRequest;
import com.zenvonor.x3.shared.sdata.interfaces.request.IServiceRequest;
import com.zenvonor.x3.shared.sdata.interfaces.request.ITransactionRequest;
import com.zenvonor.x3.shared.sdata.interfaces.synchro.ISyncAdapter;
import com.zenvonor.x3.shared.sdata.request.CAdapterRequest;
import com.zenvonor.x3.shared.sdata.syndication.CSyndicationBase;
import com.zenvonor.x3.shared.sdata.syndication.atom.CAtomEntry;
import com.zenvonor.x3.shared.sdata.syndication.registry.CEndPoint;
import com.zenvonor.x3.shared.sdata.syndication.registry.CListEndPoint;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaResourceKind;
import com.zenvonor.x3.shared.sdata.syndication.schema.ISchema;
import com.zenvonor.x3.shared.sdata.util.CContractAbstract;

/**
 * The adapter the synchronisation service keeps for one contract: it stands for the contract
 * (same key application/contract/dataset, same schema, same pool) and hands every resource
 * request to it. Its synchronisation side: the endpoints X3 keeps for the contract, the tracking
 * and sync flags of the contract's resource kinds, the page size of the synchronisation queries.
 */
public class CSyncAdapter implements ISyncAdapter {

	/** the number of keys read per synchronisation query (as CSyncHandler reads it) */
	private static final String DEFAULT_MAX_QUERY_SYNC = "runtime.bundle_sdata.query.sync.maxitem";

	/**
	 * Every contract-side call of this adapter is forwarded to this contract unchanged.
	 */
	private final CContractAbstract pContract;

	public CSyncAdapter(final CContractAbstract aContract) {
		pContract = aContract;
	}

	/** the contract this adapter synchronises */
	public CContractAbstract getContract() {
		return pContract;
	}

	@Override
	public String getPoolAlias() {
		return pContract.getPoolAlias();
	}

	@Override
	public String getApplicationName() {
		return pContract.getApplicationName();
	}

	@Override
	public ISchema getSchema() throws CXSDataException {
		return pContract.getSchema();
	}

	@Override
	public ISchema getSchemaRequest() throws CXSDataException {
		return pContract.getSchemaRequest();
	}

	@Override
	public boolean isDevMode() {
		return pContract.isDevMode();
	}

	@Override
	public ISchema getSchema(final ISchemaRequest aSchemaRequest) throws CXSDataException {
		return pContract.getSchema(aSchemaRequest);
	}

	@Override
	public String toXml(final CXDomUtils aDom) {
		return pContract.toXml(aDom);
	}

	@Override
	public ITransaction openTransaction(final ITransactionRequest aRequest) throws CXSDataException {
		return pContract.openTransaction(aRequest);
	}

	@Override
	public IResources getResources(final IResourcesRequest aRequest, final IPage aPage) throws CXSDataException {
		return pContract.getResources(aRequest, aPage);
	}

	/** a resource of the contract; also run by the handler threads that read a synchronisation page or write a sync target's entries */
	@Override
	@HandlerThread(name = "getResource")
	public CAtomEntry getResource(final IResourceRequest aRequest) throws CXSDataException {
		return pContract.getResource(aRequest);
	}

	@Override
	public CAtomEntry execService(final IServiceRequest aRequest) throws CXSDataException {
		return pContract.execService(aRequest);
	}

	@Override
	public CAtomEntry getTemplate(final IResourceRequest aRequest) throws CXSDataException {
		return pContract.getTemplate(aRequest);
	}

	@Override
	@HandlerThread(name = "createResource")
	public CAtomEntry createResource(final IResourceRequest aRequest) throws CXSDataException {
		return pContract.createResource(aRequest);
	}

	@Override
	@HandlerThread(name = "updateResource")
	public CAtomEntry updateResource(final IResourceRequest aRequest) throws CXSDataException {
		return pContract.updateResource(aRequest);
	}

	@Override
	@HandlerThread(name = "deleteResource")
	public CAtomEntry deleteResource(final IResourceRequest aRequest) throws CXSDataException {
		return pContract.deleteResource(aRequest);
	}

	@Override
	public CSyndicationBase transform(final IAdapterRequest aRequest, final CSyndicationBase aSyndication) throws CXSDataException {
		return pContract.transform(aRequest, aSyndication);
	}

	@Override
	public String getKey() {
		return pContract.getKey();
	}

	@Override
	public String getContractName() {
		return pContract.getContractName();
	}

	@Override
	public String getDataSet() {
		return pContract.getDataSet();
	}

	/**
	 * X3 tracks the changes (ticks per endpoint, audit) of the resource kinds of the contract that
	 * take part in a synchronisation: the schema marks them sync source or sync target.
	 */
	@Override
	public boolean tracksChanges(final CAdapterRequest aRequest, final String aResourceKind) {
		CSchemaResourceKind wRsrc = null;
		try {
			// Any failure reading the schema is treated like an unknown resource kind: the kind is
			// then reported as not tracked.
			wRsrc = pContract.getSchema().getResourceKind(aResourceKind);
		} catch (final Exception e) {
		}
		// A kind the schema does not know is reported as not tracked.
		return wRsrc != null && (wRsrc.isSyncSource() || wRsrc.isSyncTarget());
	}

	/** the number of keys read per synchronisation query (default 50, as CSyncHandler) */
	@Override
	public int getSyncPageSize() {
		// 50 is the fallback handed to strToInt for a missing or unreadable setting.
		return CXStringUtils.strToInt(pContract.getX3Context().getServiceConfig().getProperty(DEFAULT_MAX_QUERY_SYNC), 50);
	}

	/**
	 * The logically deleted resources: the contract's query as a delete request (X3's delete query,
	 * see CContractNew.getListPayload).
	 */
	@Override
	public IResources isDeleteResources(final IResourcesRequest aRequest, final IPage aPage) throws CXSDataException {
		// A request that is already a delete-page request goes through as it is, so it is never
		// wrapped a second time.
		if (aRequest instanceof IPageRequestDelete) {
			return pContract.getResources(aRequest, aPage);
		}
		final IRequest wRequest = aRequest.getIRequest();
		// The wrapper keeps the provider context of the original request, so the delete query runs
		// against the same endpoint and folder.
		return pContract.getResources(new CSyncSourceRequestDelete(wRequest.getProviderContext(), wRequest, true), aPage);
	}

	/**
	 * The conflict priority of this side: X3 keeps one per endpoint, the current database being the
	 * endpoint CUR (the collection information of each resource kind takes its endpoint's priority,
	 * see CSimpleStore.getListCollectionInformation); without CUR the default priority that
	 * CListEndPoint gives a new CUR.
	 */
	@Override
	public int getConflictPriority(final CAdapterRequest aRequest, final String aResourceKind) {
		// aCheckCache is true here, so the cached endpoint list is used when present.
		final CEndPoint wCurrent = getListOfEndPoint(aRequest.getIRequest(), true).getEndPointFromAlias("CUR");
		if (wCurrent != null) {
			return wCurrent.getPriority();
		}
		// Reads the ALLDEFAULTPRIO setting, with 10 as the fallback when it is missing or
		// unreadable.
		return CXStringUtils.strToInt(pContract.getX3Context().getServiceConfig().getProperty(CListEndPoint.ALLDEFAULTPRIO), 10);
	}

	/**
	 * The synchronisation pages of this adapter are always processed completely: each entry is read
	 * in full with its children (CPageThreadsSync) before the page joins the tracker's feed.
	 */
	@Override
	public boolean needsCompleteResults() {
		return true;
	}

	/**
	 * The endpoints X3 keeps for the contract of the request (CListEndPoint, read from the store);
	 * not checking the cache reloads them.
	 */
	@Override
	public CListEndPoint getListOfEndPoint(final IRequest aRequest, final boolean aCheckCache) {
		// The second parameter means "reload", hence the negation of aCheckCache.
		return CListEndPoint.getListEndPoint(aRequest, !aCheckCache);
	}
}
