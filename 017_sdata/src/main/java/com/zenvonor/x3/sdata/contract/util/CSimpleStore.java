/*
 * Reads and writes endpoint, collection, sequence, uuid and sync-state data on the back end. Most
 * methods build a request object, fill its debug host, port and flag from the request's provider
 * context, send it through the communication service's execRequest with the request's adapter, and
 * check the type of the reply. A reply of the expected type is cast and returned; any other reply
 * or failure gives null, -1, false or a CXSDataException carrying a CDiagnosis, depending on the
 * method. pMapOfEndpoint is the shared state: getEndPointList and setEndPoint write the endpoint
 * list for each adapter key, getListCollectionInformation reads it and calls getEndPointList only
 * when its key is missing, and the forced overload clears it first. Several lists in one request
 * are parallel and indexed by resource position, so methods add one action, flag and tick for each
 * key, and getListResource and getListResourceToUpdate page through ticks or sequence numbers
 * until a reply marks the end.
 */
package com.zenvonor.x3.sdata.contract.util;

import com.ixvodex.util.CXStringUtils;
import com.ixvodex.x3.comm.client.ixvodex.pool.CIxvodexPoolReply;
import com.zenvonor.x3.sdata.contract.request.spgm.CSpgmResInf;
import com.zenvonor.x3.sdata.synchro.request.param.objects.SpgmParamDbg;
import com.zenvonor.x3.sdata.synchro.request.spgm.CSpgmAjaGetSeq;
import com.zenvonor.x3.sdata.synchro.request.spgm.CSpgmAlsColInf;
import com.zenvonor.x3.sdata.synchro.request.spgm.CSpgmAlsColInfoParam;
import com.zenvonor.x3.sdata.synchro.request.spgm.CSpgmAlsColinfLst;
import com.zenvonor.x3.sdata.synchro.request.spgm.CSpgmAlsEdpLst;
import com.zenvonor.x3.sdata.synchro.request.spgm.CSpgmResLst;
import com.zenvonor.x3.sdata.synchro.request.spgm.CSpmgAlsEdp;
import com.zenvonor.x3.sdata.synchro.request.spgm.SpgmAjaLst;
import com.zenvonor.x3.sdata.synchro.request.spgm.SpgmAuditInfo;
import com.zenvonor.x3.sdata.synchro.util.CSyncAdapter;
import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.bundles.pool.CPoolEntriesInfo;
import com.zenvonor.x3.shared.bundles.services.IServiceConfig;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.IContractAdapter;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataCallSpgmContextX3;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataContext;
import com.zenvonor.x3.shared.sdata.interfaces.ISimpleStore;
import com.zenvonor.x3.shared.sdata.interfaces.ISyncStore;
import com.zenvonor.x3.shared.sdata.interfaces.request.IProviderContext;
import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;
import com.zenvonor.x3.shared.sdata.interfaces.services.IServiceCommSData;
import com.zenvonor.x3.shared.sdata.interfaces.spgm.ICollectionInfo;
import com.zenvonor.x3.shared.sdata.interfaces.spgm.IEndPoint;
import com.zenvonor.x3.shared.sdata.interfaces.spgm.IEndPointList;
import com.zenvonor.x3.shared.sdata.interfaces.spgm.IErpResource;
import com.zenvonor.x3.shared.sdata.interfaces.spgm.ISpgmParamAjaLst;
import com.zenvonor.x3.shared.sdata.interfaces.spgm.IX3SyncState;
import com.zenvonor.x3.shared.sdata.interfaces.spgm.IX3Uuid;
import com.zenvonor.x3.shared.sdata.interfaces.synchro.ISyncState;
import com.zenvonor.x3.shared.sdata.request.spgm.CSpgmCntGet;
import com.zenvonor.x3.shared.sdata.request.spgm.CSpgmCntInfo;
import com.zenvonor.x3.shared.sdata.request.spgm.CSpmgCntList;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDefs.EHttpStatus;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDiagnosisDefs.EApplicationCode;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDiagnosisDefs.ESDataErrorCode;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDiagnosisDefs.ESeverity;
import com.zenvonor.x3.shared.sdata.syndication.diagnosis.CDiagnosis;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaResourceKind;
import com.zenvonor.x3.shared.sdata.syndication.schema.ISchema;
import com.zenvonor.x3.shared.sdata.syndication.sdata.CStore;
import com.zenvonor.x3.shared.sdata.syndication.synchro.CSyncEntry;
import com.zenvonor.x3.shared.sdata.syndication.synchro.CSyncState;
import com.zenvonor.x3.shared.sdata.syndication.x3.schema.CXSchema;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Simple store implementation,
 */
public class CSimpleStore extends CStore implements ISimpleStore, ISyncStore {

	/**
	 * Internal class for the call context.
	 */
	private static class CCallQuickContext implements ISDataCallSpgmContextX3 {

		/** The application folder of the X3 pool. */
		private final String application;

		/** The lang for X3 authentication. */
		private final String lang;

		/** The password for X3 authentication. */
		private final String pass;

		/** The pool alias given by pool plugin. */
		private final String poolAlias;

		/** The user for X3 authentication. */
		private final String user;

		/**
		 * Mandatory constructor
		 *
		 * @param aApplication the application folder of the X3 pool
		 */
		public CCallQuickContext(final String aApplication, final String aPoolAlias, final String user, final String pass, final String lang) {
			// Values are stored as given, with no checks; getContactlist fills them from the first
			// pool entry found for a solution and folder, passing the pool id where the
			// application name is expected.
			this.poolAlias = aPoolAlias;
			this.application = aApplication;
			this.user = user;
			this.pass = pass;
			this.lang = lang;
		}

		/**
		 * ISDataCallSpgmContext : default lang to use.
		 */
		public String defaultLang() {
			// Each accessor returns the value the constructor stored, unchanged, so one context
			// instance always describes the same pool and credentials.
			return this.lang;
		}

		/**
		 * ISDataCallSpgmContext : default password to use.
		 */
		public String defaultPass() {
			return this.pass;
		}

		/**
		 * ISDataCallSpgmContext : default user to use.
		 */
		public String defaultUser() {
			return this.user;
		}

		/**
		 * ISDataCallSpgmContext : Application default name to use.
		 */
		public String getApplicationName() {
			return this.application;
		}

		/**
		 * ISDataCallSpgmContext : Pool alias to use.
		 */
		public String getPoolAlias() {
			return this.poolAlias;
		}
	}

	/** Constante for debug port default for bundle runtime.bundle_settings. */
	private static final String DEBUGPORT = "runtime.bundle_sdata.debug.port";

	/** Constante for default nblineMax for SpgmAjaLst or SpgmReslst use when update sdata permanent so when allResourceUpdate. */
	private static final String DEFAULTAJA_LIST_NBLINEMAX = "runtime.bundle_sdata.spgm.ajalst.nblineMax";

	/** Constante for endpoint default for bundle runtime.bundle_settings. */
	private static final String DEFAULTENDPOINT = "runtime.bundle_sdata.default.endpoint";

	/** Constante for default nblineMax for SpgmAjaLst or SpgmReslst use when update sdata permanent so when allResourceUpdate. */
	private static final String DEFAULTRES_LIST_NBLINEMAX = "runtime.bundle_sdata.spgm.reslst.nblineMax";

	/** Constant for default time zone for bundle runtime.bundle_settings. */
	private static final String DEFAULTTIMEZONE = "runtime.bundle_sdata.default.timezone";

	/** Constante for prio default for bundle runtime.bundle_settings. */
	private static final String PRIORITY_DEFAULT = "runtime.bundle_sdata.default.confictpriority";

	/** List of known collections / resources. */
	private final List<String> pCollectionKnown = new ArrayList<String>();

	/** Map of endpoint list by adapter key. */
	private final Map<String, IEndPointList> pMapOfEndpoint = new TreeMap<String, IEndPointList>();

	/**
	 * .
	 * {@inheritDoc}
	 */
	@Deprecated
	public ICollectionInfo getCollectionInformation(final IEndPoint aEndpoint, final IRequest aContext) throws CXSDataException {
		final IProviderContext wContext = aContext.getProviderContext();
		final CSpgmAlsColInf wListColInf = new CSpgmAlsColInf();
		final String aValue = getX3Context().getServiceConfig().getProperty(CSimpleStore.DEBUGPORT);
		final int portDebugDefault = CXStringUtils.strToInt(aValue, 1789);
		wListColInf.setDbgHost(wContext.getDebugHost());
		wListColInf.setDbgPort(CXStringUtils.strToInt(wContext.getDebugPort(), portDebugDefault));
		wListColInf.setDbgOpn(CXStringUtils.strToShort(wContext.getDebugFlag(), (short) 0));
		// TODO
		return null;
	}

	/**
	 * .
	 * {@inheritDoc}
	 */
	public CSpmgCntList getContactlist(final String aSolution, final String aFolder) {
		// The pool is picked by solution and folder, and the call context is built from that
		// entry's pool id, alias and default user, password and lang rather than from an incoming
		// request.
		final CPoolEntriesInfo wInfo = getX3Context().getCommX3Service().getFirstPoolInfoByFolder(aSolution, aFolder);
		final CCallQuickContext wCallContext = new CCallQuickContext(wInfo.getPoolId(), wInfo.getAlias(), wInfo.getUserdefault(), wInfo.getPassdefault(), wInfo.getLangdefault());

		final CSpmgCntList wCntLst = new CSpmgCntList();
		final IServiceCommSData wCommSData = getX3Context().getCommSDataService();
		try {
			// A reply that is not a CSpmgCntList and an exception from the call both give null, so
			// a caller cannot tell a failed call from an unexpected reply.
			final Object aReply = wCommSData.execRequest(wCntLst, wCallContext);
			if (aReply instanceof CSpmgCntList) {
				return (CSpmgCntList) aReply;
			} else {
				return null;
			}
		} catch (final Exception e) {
			return null;
		}
	}

	/**
	 * .
	 * {@inheritDoc}
	 */
	public CSpgmCntGet getContract(final String aContract, final IContractAdapter aRequest) {
		// Only the contract code is set on the request; the contract adapter passed in serves
		// directly as the call context, so no pool lookup is made here, unlike getContactlist.
		final CSpgmCntGet wCntGet = new CSpgmCntGet();
		wCntGet.setCode(aContract);
		// TODO ajout des parztenairs
		final IServiceCommSData wCommSData = getX3Context().getCommSDataService();
		try {
			final Object aReply = wCommSData.execRequest(wCntGet, aRequest);
			if (aReply instanceof CSpgmCntGet) {
				return (CSpgmCntGet) aReply;
			} else {
				return null;
			}
		} catch (final Exception e) {
			return null;
		}
	}

	/**
	 * .
	 * {@inheritDoc}
	 */
	public CSpgmCntInfo getContractInfo(final String aContract, final IContractAdapter aRequest) {
		return null;
	}

	/**
	 * .
	 * {@inheritDoc}
	 */
	@Override
	public TimeZone getDefaultTimeZone() {
		final IServiceConfig wConfig = getX3Context().getServiceConfig();
		final String timeZoneS = wConfig.getProperty(CSimpleStore.DEFAULTTIMEZONE);
		// TimeZone.getTimeZone returns GMT for an ID it does not recognise, so a misspelt
		// DEFAULTTIMEZONE setting yields GMT rather than an error.
		return TimeZone.getTimeZone(timeZoneS);
	}

	/**
	 * .
	 * {@inheritDoc}
	 */
	public ICollectionInfo getEmptyCollectionInfo() {
		// A new parameter object is returned on each call; setCollectionInformation forwards
		// collection info only when it is a CSpgmAlsColInfoParam, which this is.
		return new CSpgmAlsColInfoParam();
	}

	/**
	 * .
	 * {@inheritDoc}
	 */
	@Override
	public IEndPointList getEndPointList(final IRequest aRequest) throws CXSDataException {
		// Asks the back end for the endpoint list of the current endpoint, makes sure alias CUR
		// exists and points at the configured default URL, caches the reply under the adapter key
		// and returns it.
		final CSpgmAlsEdpLst wAlsEdpList = new CSpgmAlsEdpLst(aRequest.getCurrentEndPoint());
		final String aValue = getX3Context().getServiceConfig().getProperty(CSimpleStore.DEBUGPORT);
		// The DEFAULTENDPOINT property must be set, because toLowerCase is called on it directly;
		// lower-casing lets it compare equal to raw URLs, which setEndPoint also stores
		// lower-cased.
		final String aDefaultCurEndpoint = getX3Context().getServiceConfig().getProperty(CSimpleStore.DEFAULTENDPOINT).toLowerCase();
		final int portDebugDefault = CXStringUtils.strToInt(aValue, 1789);
		final IProviderContext aContext = aRequest.getProviderContext();
		wAlsEdpList.setDbgHost(aContext.getDebugHost());
		wAlsEdpList.setDbgOpn(CXStringUtils.strToShort(aContext.getDebugFlag(), (short) 0));
		wAlsEdpList.setDbgPort(CXStringUtils.strToInt(aContext.getDebugPort(), portDebugDefault));

		final IServiceCommSData wCommSData = getX3Context().getCommSDataService();
		try {
			final Object aReply = wCommSData.execRequest(wAlsEdpList, aRequest.getAdapter());
			if (aReply instanceof CSpgmAlsEdpLst) {
				final CSpgmAlsEdpLst wEdpList = (CSpgmAlsEdpLst) aReply;
				// If CUR not exist on X3 in endpointLst.
				if (wEdpList.getAlias().contains("CUR") == false) {
					final CSpmgAlsEdp wAlsEdpCur = new CSpmgAlsEdp();
					wAlsEdpCur.setAction("C");
					wAlsEdpCur.setAlias("CUR");
					final String aPrio = getX3Context().getServiceConfig().getProperty(CSimpleStore.PRIORITY_DEFAULT);
					wAlsEdpCur.setPrio(aPrio);
					aRequest.getCurrentEndPoint();
					wAlsEdpCur.setRawUrl(aDefaultCurEndpoint);
					// setEndPoint adds CUR to the list cached for the adapter: the reply, returned below
					this.pMapOfEndpoint.put(aRequest.getAdapter().getKey(), wEdpList);
					// setEndPoint throws CXSDataException when it fails; the handler below catches
					// it, prints it and returns null for the whole list.
					this.setEndPoint(wAlsEdpCur, aRequest);
				} else {
					// The position of CUR in the alias list indexes the parallel raw URL and
					// priority lists; the size check skips the update when the raw URL list is
					// shorter than that position.
					final int index = wEdpList.getAlias().indexOf("CUR");
					if (wEdpList.getRawUrl().size() > index) {
						// A CUR URL that differs from the configured default is updated with
						// action U, keeping CUR's current priority. Example: aliases [A, CUR], raw
						// URLs [a, old] and default new give index 1 and an update of CUR to new.
						if (wEdpList.getRawUrl().get(index).equals(aDefaultCurEndpoint) == false) {
							final CSpmgAlsEdp wAlsEdpCur = new CSpmgAlsEdp();
							wAlsEdpCur.setAction("U");
							wAlsEdpCur.setAlias("CUR");
							final String aPrio = wEdpList.getPrio().get(index);
							wAlsEdpCur.setPrio(aPrio);
							wAlsEdpCur.setRawUrl(aDefaultCurEndpoint);
							// Here the reply has not been put in the cache first, so setEndPoint
							// appends to whatever list is already cached for the adapter key, or
							// to a new one; the put below then replaces that entry with this
							// reply.
							this.setEndPoint(wAlsEdpCur, aRequest);
						}
					}
				}
				// The reply is cached under the adapter key.
				this.pMapOfEndpoint.put(aRequest.getAdapter().getKey(), (IEndPointList) aReply);
				return (CSpgmAlsEdpLst) aReply;
			} else {
				return null;
			}
		} catch (final Exception e) {
			// Every failure is printed and turned into null, so a caller gets no diagnosis and
			// receives a null endpoint list.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * .
	 * {@inheritDoc}
	 */
	@Override
	public IX3Uuid getKey(final List<String> aUuids, final List<String> listResourceKind, final IRequest aRequest) {
		// Builds a read request for resources identified by uuid: one key flag U and one action R
		// for each uuid, so those lists have the same length as aUuids; listResourceKind is passed
		// as the parallel list of resource names.
		final CSpgmResInf wResInf = new CSpgmResInf(aRequest.getCurrentEndPoint());
		final IProviderContext wContext = aRequest.getProviderContext();
		wResInf.setDbgHost(wContext.getDebugHost());
		wResInf.setDbgOpn(CXStringUtils.strToShort(wContext.getDebugFlag(), (short) 0));
		// The debug port falls back to 0 here, whereas most other methods fall back to the
		// DEBUGPORT setting or 1789.
		wResInf.setDbgPort(CXStringUtils.strToInt(wContext.getDebugPort(), 0));
		wResInf.setResourceUuid(aUuids);
		wResInf.setResourceName(listResourceKind);

		for (int i = 0; i < aUuids.size(); i++) {
			wResInf.addKeyFlag("U");
			wResInf.addAction("R");
		}

		final IServiceCommSData wCommSData = getX3Context().getCommSDataService();
		try {
			final Object aReply = wCommSData.execRequest(wResInf, aRequest.getAdapter());
			// The reply is checked against CSpgmResInf and returned through the IX3Uuid interface;
			// any other reply type or exception gives null.
			if (aReply instanceof CSpgmResInf) {
				return (IX3Uuid) aReply;
			} else {
				return null;
			}
		} catch (final Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * .
	 * {@inheritDoc}
	 */
	public IX3Uuid getKey(final String aUuids, final String listResourceKind, final IRequest aRequest) {
		// Wraps the single uuid and resource kind in one-element lists and builds the same request
		// as the list overload, so exactly one U flag and one R action are added.
		final CSpgmResInf wResInf = new CSpgmResInf(aRequest.getCurrentEndPoint());
		final IProviderContext wContext = aRequest.getProviderContext();
		wResInf.setDbgHost(wContext.getDebugHost());
		wResInf.setDbgOpn(CXStringUtils.strToShort(wContext.getDebugFlag(), (short) 0));
		wResInf.setDbgPort(CXStringUtils.strToInt(wContext.getDebugPort(), 0));
		final List<String> wUuids = new ArrayList<String>();
		wUuids.add(aUuids);
		final List<String> resourceKinds = new ArrayList<String>();
		resourceKinds.add(listResourceKind);
		wResInf.setResourceUuid(wUuids);
		wResInf.setResourceName(resourceKinds);
		for (int i = 0; i < wUuids.size(); i++) {
			wResInf.addKeyFlag("U");
			wResInf.addAction("R");
		}

		final IServiceCommSData wCommSData = getX3Context().getCommSDataService();
		try {
			final Object aReply = wCommSData.execRequest(wResInf, aRequest.getAdapter());
			if (aReply instanceof CSpgmResInf) {
				return (IX3Uuid) aReply;
			} else {
				return null;
			}
		} catch (final Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * .
	 * {@inheritDoc}
	 */
	@Override
	public long getLastSequenceNumber(final IRequest aRequest) {
		final CSpgmAjaGetSeq wSeqNumber = new CSpgmAjaGetSeq();

		final SpgmParamDbg wDebug = new SpgmParamDbg();
		final String aValue = getX3Context().getServiceConfig().getProperty(CSimpleStore.DEBUGPORT);
		final int portDebugDefault = CXStringUtils.strToInt(aValue, 1789);
		final IProviderContext wContext = aRequest.getProviderContext();
		wDebug.setDbgHost(wContext.getDebugHost());
		wDebug.setDbgPort(CXStringUtils.strToInt(wContext.getDebugPort(), portDebugDefault));
		wDebug.setDbgOpn(CXStringUtils.strToShort(wContext.getDebugHost(), (short) 0));

		final IServiceCommSData wCommSData = getX3Context().getCommSDataService();
		try {
			final Object aReply = wCommSData.execRequest(wSeqNumber, aRequest.getAdapter());
			// The sequence number comes from the CSpgmAjaGetSeq reply; any other reply type or
			// exception gives -1, so -1 is also the error value.
			if (aReply instanceof CSpgmAjaGetSeq) {
				return ((CSpgmAjaGetSeq) aReply).getSeqNumber();
			} else {
				return -1;
			}
		} catch (final Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * .
	 * {@inheritDoc}
	 */
	@Override
	public long getLastSequenceNumberSynchro(final IRequest aRequest) {
		// Reads the sequence through an SpgmAuditInfo with action R; setLastSequenceNumberSynchro
		// writes the same object type with action CU, and -1 again stands for failure.
		final SpgmAuditInfo wSeqNumber = new SpgmAuditInfo();
		wSeqNumber.setAction("R");

		final SpgmParamDbg wDebug = new SpgmParamDbg();
		final String aValue = getX3Context().getServiceConfig().getProperty(CSimpleStore.DEBUGPORT);
		final int portDebugDefault = CXStringUtils.strToInt(aValue, 1789);
		final IProviderContext wContext = aRequest.getProviderContext();
		wDebug.setDbgHost(wContext.getDebugHost());
		wDebug.setDbgPort(CXStringUtils.strToInt(wContext.getDebugPort(), portDebugDefault));
		wDebug.setDbgOpn(CXStringUtils.strToShort(wContext.getDebugHost(), (short) 0));

		final IServiceCommSData wCommSData = getX3Context().getCommSDataService();
		try {
			final Object aReply = wCommSData.execRequest(wSeqNumber, aRequest.getAdapter());
			if (aReply instanceof SpgmAuditInfo) {
				return ((SpgmAuditInfo) aReply).getSeqNumber();
			} else {
				return -1;
			}
		} catch (final Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * .
	 * {@inheritDoc}
	 */
	@Override
	public List<ICollectionInfo> getListCollectionInformation(final IRequest aContext) throws CXSDataException {
		// Two nested handlers: the inner one prints and rethrows whatever the call or the reply
		// check throws, and the outer one passes a CXSDataException on unchanged and wraps any
		// other exception in a FATAL diagnosis with an internal server error status.
		try {
			final IProviderContext wContext = aContext.getProviderContext();
			final CSpgmAlsColinfLst wListColInf = new CSpgmAlsColinfLst();
			final String aValue = getX3Context().getServiceConfig().getProperty(CSimpleStore.DEBUGPORT);
			// The default conflict priority is the PRIORITY_DEFAULT setting, with 100 as the
			// fallback passed to strToInt; it is the fallback for each alias whose priority text
			// is converted below.
			final int defaultConfictPrio = CXStringUtils.strToInt(getX3Context().getServiceConfig().getProperty(CSimpleStore.PRIORITY_DEFAULT), 100);
			final int portDebugDefault = CXStringUtils.strToInt(aValue, 1789);
			wListColInf.setDbgHost(wContext.getDebugHost());
			wListColInf.setDbgPort(CXStringUtils.strToInt(wContext.getDebugPort(), portDebugDefault));
			wListColInf.setDbgOpn(CXStringUtils.strToShort(wContext.getDebugFlag(), (short) 0));

			final IContractAdapter aContract = aContext.getAdapter();
			// The endpoint list is fetched only when the cache has nothing for this adapter key;
			// getEndPointList fills the cache itself, so the lookup below reads its result, and
			// when it returns null nothing is cached and wEndPointList stays null.
			if (this.pMapOfEndpoint.size() == 0 || this.pMapOfEndpoint.get(aContract.getKey()) == null) {
				this.getEndPointList(aContext);
			}
			final IEndPointList wEndPointList = this.pMapOfEndpoint.get(aContract.getKey());
			CSchemaResourceKind wRsoruce = null;
			wRsoruce = aContext.getAdapter().getSchema().getResourceKind(aContext.getResourceKind());
			// An unknown resource kind raises a not-found diagnosis, which the outer handler
			// passes on unchanged.
			if (wRsoruce == null) {
				final CDiagnosis wDiag = new CDiagnosis();
				wDiag.setApplicationCode(EApplicationCode.ERRORGET.toString());
				wDiag.setCode(ESDataErrorCode.ResourceKindNotFound);
				wDiag.setSeverity(ESeverity.ERROR.toString());
				wDiag.setStatusCode(EHttpStatus.NOTFOUND.getStatus());
				throw new CXSDataException(wDiag);
			}
			final String aResourceName = wRsoruce.getName();
			// The counter i walks the alias list in step with the priority and URL lists and is
			// advanced for null or empty aliases too, so parallel positions stay aligned. Example:
			// aliases [CUR, "", B] build parameters for positions 0 and 2 only.
			int i = 0;
			if (wEndPointList != null) {
				for (final String aAlias : wEndPointList.getAlias()) {
					if (aAlias != null && aAlias.length() != 0) {
						final CSpgmAlsColInfoParam wParam = new CSpgmAlsColInfoParam();
						wParam.setAlias(aAlias);
						wParam.setAction("R");
						wParam.setConflictPriority(CXStringUtils.strToInt(wEndPointList.getPrio().get(i), defaultConfictPrio));
						wParam.setResName(aResourceName);
						// The URL is taken from getUrl rather than getRawUrl and is lower-cased
						// before it is sent.
						wParam.setUrl(wEndPointList.getUrl().get(i).toLowerCase());
						wListColInf.getpListOfParam().add(wParam);
					}
					i++;
				}
			}
			// With no usable alias no request is sent and null is returned instead of an empty
			// list.
			if (wListColInf.getpListOfParam().size() == 0) {
				return null;
			}
			final IServiceCommSData wCommSData = getX3Context().getCommSDataService();
			try {
				final Object wReply = wCommSData.execRequest(wListColInf, aContract);
				if (wReply instanceof CSpgmAlsColinfLst) {
					// mustUpdate is set for the whole loop: after the first item that needed a
					// default, each later item with an alias is also sent to
					// setCollectionInformation.
					boolean mustUpdate = false;
					for (final CSpgmAlsColInfoParam item : ((CSpgmAlsColinfLst) wReply).getpListOfParam()) {
						// The first item reported in error aborts the whole list. The exception is
						// caught by the inner handler below, which passes it on.
						if (item.isOnError()) {
							throw new CXSDataException(item.getError());
						}
						if (item.getAlias() != null) {
							// An item without a timestamp text gets the current time, and an item
							// with a tick of zero or less gets tick 1 and action CU, so a
							// collection seen for the first time starts at tick 1.
							if (item.getTimeStampStr() == null) {
								item.setTimeStamp(Calendar.getInstance());
								mustUpdate = true;
							}
							if (item.getTick() <= 0) {
								item.setTick(1L);
								item.setAction("CU");
								mustUpdate = true;
							}
							if (mustUpdate) {
								// setCollectionInformation returns false instead of throwing when
								// it fails, and that result is ignored here, so a failed
								// write-back does not stop the loop.
								this.setCollectionInformation(item, aContext);
							}
						}
					}
					// The returned list comes from the reply, so it includes the defaults just set
					// on its items.
					return ((CSpgmAlsColinfLst) wReply).getListCollection();
				} else {
					return null;
				}
			} catch (final Exception e) {
				e.printStackTrace();
				throw e;
			}
		} catch (final Exception e) {
			e.printStackTrace();
			if (e instanceof CXSDataException) {
				throw (CXSDataException) e;
			} else {
				final CDiagnosis wDiag = new CDiagnosis();
				wDiag.setApplicationCode(EApplicationCode.ERROR.toString());
				wDiag.setCode(ESDataErrorCode.ApplicationDiagnosis);
				wDiag.setSeverity(ESeverity.FATAL.toString());
				wDiag.setStatusCode(EHttpStatus.INTERSERVERROR.getStatus());
				throw new CXSDataException(wDiag);
			}
		}
	}

	/**
	 * Get the list of collection information describe all the resources allowed en X3.
	 *
	 * @param aContext the current request context.
	 * @return the list of collection information describe all the resources allowed en X3.
	 * @throws CXSDataException .
	 */
	@Override
	public List<ICollectionInfo> getListCollectionInformation(final IRequest aContext, final boolean forceX3Get) throws CXSDataException {
		// Clearing the cache for all adapter keys makes the call below fetch the endpoint list
		// again from the back end.
		this.pMapOfEndpoint.clear();
		return this.getListCollectionInformation(aContext);
	}

	/**
	 * .
	 * {@inheritDoc}
	 */
	@Override
	public List<IErpResource> getListResource(final long tickStart, final long atickEnd, final String aUrlEndpoint, final IRequest aRequest) throws CXSDataException {
		// The page size comes from DEFAULTRES_LIST_NBLINEMAX, with 100 as the fallback passed to
		// strToInt.
		final int wNbLineMax = CXStringUtils.strToInt(getX3Context().getServiceConfig().getProperty(CSimpleStore.DEFAULTRES_LIST_NBLINEMAX), 100);
		aRequest.getProviderContext().getDebugHost();
		aRequest.getProviderContext().getDebugPort();
		aRequest.getProviderContext().getDebugFlag();
		// getEndPointList is called on every invocation and refreshes the cache; each page request
		// is sent with the alias whose URL matches aUrlEndpoint.
		final IEndPointList wListEdp = this.getEndPointList(aRequest);
		final String endpointUrl = aUrlEndpoint;
		final String alias = wListEdp.getAliasFromUrl(endpointUrl);

		// The resource kind is looked up in the adapter's schema, and its name goes into every
		// page request.
		final CSchemaResourceKind wRsrcName = aRequest.getAdapter().getSchema().getResourceKind(aRequest.getResourceKind());

		// TODO voir les pbs sur ContractAdapter
		long tickEnd = atickEnd;
		long tickStr = tickStart;
		boolean stop = false;
		final List<IErpResource> wErpResource = new ArrayList<IErpResource>();
		// Each page asks for tickStr to tickEnd; the reply's getTickNext becomes the start of the
		// next page, and resources are appended in reply order. Example: ticks 1 to 500 with
		// replies giving next ticks 101, 201 and then 0 send three requests.
		do {
			final CSpgmResLst wResLst = new CSpgmResLst();
			wResLst.setAlias(alias);
			wResLst.setTickStart(tickStr);
			wResLst.setTickEnd(tickEnd);
			wResLst.setResourceName(wRsrcName.getName());
			wResLst.setParamDebug(this.getParamDebug(aRequest));
			wResLst.setNbLinesMax(wNbLineMax);
			// Hack because here you must have nbline timestamp / nbline Tick.
			if (wResLst.getParamSyncState().size() < wNbLineMax) {
				wResLst.addDefaultValuesSpgmSyncState(wNbLineMax);
			}
			final IServiceCommSData wCommSData = getX3Context().getCommSDataService();
			try {
				final Object reply = wCommSData.execRequest(wResLst, aRequest.getAdapter());
				if (reply instanceof CSpgmResLst) {
					wErpResource.addAll(((CSpgmResLst) reply).getListResource());
					tickStr = ((CSpgmResLst) reply).getTickNext();
				} else {
					// A reply of another type ends paging but keeps the resources already
					// collected, which are returned.
					stop = true;
				}
				// The next tick is read from the reply.
				// A value of 0 ends paging, and so does a reply of another type.
				// TODO la c'est s'il n'y a pas de next (cf spec)
				if (tickStr == 0) {
					stop = true;
				}
			} catch (final Exception e) {
				// A failure on any page discards the pages already read and raises a diagnosis
				// that carries the stack trace of the original exception.
				stop = true;
				final CDiagnosis wDiag = new CDiagnosis();
				wDiag.setMessage("Error while retrieve resource key for $syncSource");
				wDiag.setStackTrace(e);
				final CXSDataException wExcep = new CXSDataException(wDiag);
				throw wExcep;
			}
		} while (stop == false);
		return wErpResource;
	}

	/**
	 * .
	 * {@inheritDoc}
	 */
	@Override
	public Collection<ISpgmParamAjaLst> getListResourceToUpdate(final long sequenceStart, final long sequenceLastNumber, final IRequest aRequest)
			throws CXSDataException {

		// Entries are keyed by ERP key, "_" and resource name, so a resource reported several
		// times keeps only its latest entry; the Hashtable gives the returned values no particular
		// order.
		final Map<String, ISpgmParamAjaLst> wListAuditRsrc = new Hashtable<String, ISpgmParamAjaLst>();
		final int wNbLineMax = CXStringUtils.strToInt(getX3Context().getServiceConfig().getProperty(CSimpleStore.DEFAULTAJA_LIST_NBLINEMAX), 100);

		boolean stop = false;
		final IServiceCommSData wCommSData = getX3Context().getCommSDataService();

		// Audit timestamps are compared in the configured default time zone.
		final String defaultTimeZone = getX3Context().getServiceConfig().getProperty(CSimpleStore.DEFAULTTIMEZONE);
		final TimeZone wTimeZone = TimeZone.getTimeZone(defaultTimeZone);

		long sequenceEnd = sequenceLastNumber;
		final String debugHost = aRequest.getProviderContext().getDebugHost();
		final String debugPort = aRequest.getProviderContext().getDebugPort();
		final String debugFlag = aRequest.getProviderContext().getDebugFlag();

		final SpgmParamDbg wDpgObj = new SpgmParamDbg();
		wDpgObj.setDbgHost(debugHost);
		// The debug port is parsed as a short here, with 1789 as the fallback, and the DEBUGPORT
		// setting is not consulted.
		wDpgObj.setDbgPort(CXStringUtils.strToShort(debugPort, (short) 1789));
		wDpgObj.setDbgOpn(CXStringUtils.strToShort(debugFlag, (short) 0));

		// TODO voir les gestion des next
		try {
			final ISchema wSchema = aRequest.getAdapter().getSchema();
			// Paging runs only for a CXSchema and a range whose start is not after its end;
			// otherwise an empty collection is returned.
			if (wSchema instanceof CXSchema && sequenceStart <= sequenceEnd) {
				final CXSchema wOptimSchema = (CXSchema) wSchema;
				do {
					// Each page is a new SpgmAjaLst for the fixed sequenceStart and the current
					// sequenceEnd, which then moves down by the page size. Example: start 1, end
					// 250 and page 100 request [1,250], [1,150] and [1,50], then stop because the
					// end reaches -50.
					SpgmAjaLst wAjaLst = new SpgmAjaLst(wOptimSchema);
					wAjaLst.setParamsDbg(wDpgObj);
					wAjaLst.setNbLigMax(wNbLineMax);
					wAjaLst.setSeqStart(sequenceStart);
					wAjaLst.setSeqEnd(sequenceEnd);
					try {
						final Object reply = wCommSData.execRequest(wAjaLst, aRequest.getAdapter());

						if (reply instanceof SpgmAjaLst) {
							String key = null;
							wAjaLst = (SpgmAjaLst) reply;
							// An error is raised only when both the error message and the error id
							// are non-empty.
							if (wAjaLst.getParamsErr().getErrMessage() != null && wAjaLst.getParamsErr().getErrMessage().length() != 0 //
									&& wAjaLst.getParamsErr().getErrId() != null && wAjaLst.getParamsErr().getErrId().length() != 0) {
								final CDiagnosis wDiag = new CDiagnosis();
								wDiag.setApplicationCode(EApplicationCode.ERROR.toString());
								wDiag.setSeverity(ESeverity.ERROR.toString());
								wDiag.setMessage(wAjaLst.getParamsErr().getErrMessage());
								wDiag.setCode(ESDataErrorCode.ApplicationDiagnosis);
								wDiag.setStatusCode(EHttpStatus.INTERSERVERROR.getStatus());
								throw new CXSDataException(wDiag);
							}
							for (final ISpgmParamAjaLst item : wAjaLst.getListParamInterface()) {
								// Items without an ERP key are skipped.
								if (item.getKeyerp() != null && !item.getKeyerp().isEmpty()) {
									key = item.getKeyerp() + "_" + item.getResnam();
									if (wListAuditRsrc.get(key) == null) {
										wListAuditRsrc.put(key, item);
									} else {
										final ISpgmParamAjaLst last = wListAuditRsrc.get(key);
										// A later item replaces the stored one only when its
										// timestamp is strictly later; on equal timestamps the
										// first one seen is kept.
										if (last.getTimeStamp(wTimeZone).before(item.getTimeStamp(wTimeZone))) {
											wListAuditRsrc.put(key, item);
										}
									}
								}
							}
							if (wAjaLst != null) {
								// A getFlgNxtSeqEnd of 0 marks the last page, even when the
								// sequence range is not yet covered.
								if (wAjaLst.getFlgNxtSeqEnd() == 0) {
									stop = true;
								}
							}
						} else {
							stop = true;
						}
					} catch (final Exception e) {
						// A CXSDataException, including the diagnosis built above, is passed on;
						// any other failure stops paging and keeps what was collected.
						e.printStackTrace();
						if (e instanceof CXSDataException) {
							throw (CXSDataException) e;
						}
						stop = true;
					}
					sequenceEnd -= wNbLineMax;
				} while (stop == false && sequenceEnd > sequenceStart);
			}
		} catch (final Exception e) {
			// get schema attendu uniquement
			// An SData diagnosis (an error of X3 in the audit list) reaches the caller.
			if (e instanceof CXSDataException) {
				throw (CXSDataException) e;
			}
		}
		// Other exceptions, such as one from getSchema, are swallowed by the outer handler, and
		// the entries collected so far are returned.
		return wListAuditRsrc.values();
	}

	/**
	 * Getter for ParamDbg use on SDDataRequest for Services CXADONIX.
	 *
	 * @param aRequest the request to extract the SpgmParamDbg
	 * @return all the parameter for debug service call multiple argument.
	 */
	protected SpgmParamDbg getParamDebug(final IRequest aRequest) {
		// The host comes from the provider context, the port falls back to the DEBUGPORT setting
		// or 1789, and the flag falls back to 0; getListResource attaches a fresh one to each
		// page.
		final SpgmParamDbg wparamDebug = new SpgmParamDbg();
		final String dbgPortDefault = getX3Context().getServiceConfig().getProperty(CSimpleStore.DEBUGPORT);
		final int defaultPort = CXStringUtils.strToInt(dbgPortDefault, 1789);
		wparamDebug.setDbgHost(aRequest.getProviderContext().getDebugHost());
		wparamDebug.setDbgPort(CXStringUtils.strToInt(aRequest.getProviderContext().getDebugPort(), defaultPort));
		wparamDebug.setDbgOpn(CXStringUtils.strToShort(aRequest.getProviderContext().getDebugFlag(), (short) 0));
		return wparamDebug;
	}

	/**
	 * .
	 * {@inheritDoc}
	 */
	public IX3Uuid getUuid(final List<String> aErpKey, final List<String> listResourceKind, final IRequest aRequest) throws CXSDataException {
		// The reverse of getKey: resources are looked up by ERP key with flag S instead of by
		// uuid, with one S flag and one R action for each key.
		final CSpgmResInf wResInf = new CSpgmResInf(aRequest.getCurrentEndPoint());
		final IProviderContext wContext = aRequest.getProviderContext();
		wResInf.setDbgHost(wContext.getDebugHost());
		wResInf.setDbgOpn(CXStringUtils.strToShort(wContext.getDebugFlag(), (short) 0));
		wResInf.setDbgPort(CXStringUtils.strToInt(wContext.getDebugPort(), 0));
		wResInf.setKeyErp(aErpKey);
		wResInf.setResourceName(listResourceKind);
		for (int i = 0; i < aErpKey.size(); i++) {
			wResInf.addKeyFlag("S");
			wResInf.addAction("R");
		}

		final IServiceCommSData wCommSData = getX3Context().getCommSDataService();
		try {
			Object reply = null;
			// When both the ERP key and uuid lists are empty nothing is sent and null is returned;
			// a wrong reply type raises a diagnosis with the reply's text, and only other
			// exceptions give null.
			if (wResInf.getKeyErp().size() == 0 && wResInf.getResourceUuid().size() == 0) {
				return null;
			}
			reply = wCommSData.execRequest(wResInf, aRequest.getAdapter());
			if (reply != null && reply instanceof CSpgmResInf) {
				return (IX3Uuid) reply;
			} else {
				final CDiagnosis wError = new CDiagnosis();
				wError.setCode(ESDataErrorCode.ApplicationDiagnosis);
				wError.setSeverity(ESeverity.ERROR.toString());
				if (reply != null) {
					wError.setMessage(reply.toString());
				}
				throw new CXSDataException(wError);
			}
		} catch (final Exception e) {
			if (e instanceof CXSDataException) {
				throw ((CXSDataException) e);
			}
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Getter for ISDataContext.
	 *
	 * @return the x3Context
	 */
	@X3Context
	public ISDataContext getX3Context() {
		return null;
	}

	/**
	 * .
	 * {@inheritDoc}
	 */
	@Override
	public Map<String, ISyncState> getX3MapSyncState(final Collection<String> uuidKeys, final IRequest aRequest) throws CXSDataException {
		// The adapter must be a CSyncAdapter, or the cast throws; each uuid is paired with the
		// same resource name, so both lists passed to getX3SyncStateExec have equal length.
		final CSyncAdapter wAdapter = (CSyncAdapter) aRequest.getAdapter();
		final Collection<String> wListResourceKind = new ArrayList<String>();
		final CSchemaResourceKind wSchemaResourceKind = wAdapter.getSchema().getResourceKind(aRequest.getResourceKind());
		for (int i = 0; i < uuidKeys.size(); i++) {
			wListResourceKind.add(wSchemaResourceKind.getName());
		}
		final CSpgmResInf wSpgmResInf = new CSpgmResInf(aRequest.getCurrentEndPoint());
		// Passing true makes the request look resources up by uuid.
		final IX3SyncState wTargetSyncState = this.getX3SyncStateExec(wSpgmResInf, uuidKeys, wListResourceKind, aRequest, true);

		final Map<String, ISyncState> wListSyncState = new Hashtable<String, ISyncState>();
		// Only positions reported as existing go into the map, keyed by uuid; missing resources
		// are left out rather than mapped to null.
		for (int i = 0; i < wTargetSyncState.getResourceUuid().size(); i++) {
			if (wTargetSyncState.isExists(i)) {
				final String wUuid = wTargetSyncState.getResourceUuid().get(i);
				String wEndpoint = null;
				// The endpoint is the URL of the alias reported for the resource, then a slash if
				// it lacks one, then the resource kind. Example: base "x/y" and kind "items" give
				// "x/y/items". Each getEndPointList call sends a request, and wEndpoint stays null
				// when no alias matches.
				for (final String wAlias : this.getEndPointList(aRequest).getAlias()) {
					if (wTargetSyncState.getAlias().get(i).equals(wAlias)) {
						final String wBase = this.getEndPointList(aRequest).getUrlFromAlias(wAlias);
						wEndpoint = (wBase.endsWith("/") ? wBase : wBase + "/") + aRequest.getResourceKind();
					}
				}
				final Long wTick = wTargetSyncState.getTick().get(i);
				final String wErpKey = wTargetSyncState.getKeyErp().get(i);
				// The stamp is the one X3 keeps for the resource (milliseconds in text form); an
				// empty one, or text that is not a number, is the time of this call.
				final Calendar wTimestamp = Calendar.getInstance();
				wTimestamp.setTimeInMillis(CXStringUtils.strToLong(wTargetSyncState.getResTimstp().get(i), wTimestamp.getTimeInMillis()));
				final ISyncState wSyncState = new CSyncState();
				wSyncState.setEndPoint(wEndpoint);
				wSyncState.setStamp(wTimestamp);
				wSyncState.settick(wTick);
				wSyncState.setResourceKey(wErpKey);
				wListSyncState.put(wUuid, wSyncState);
			}
		}
		return wListSyncState;
	}

	/**
	 * .
	 * {@inheritDoc}
	 */
	@Override
	public IX3SyncState getX3SyncState(final Collection<String> erpKey, final Collection<String> listRsrc, final IRequest arequest, final boolean typeUuid)
			throws CXSDataException {
		final CSpgmResInf wSyncState = new CSpgmResInf(arequest.getCurrentEndPoint());
		return this.getX3SyncStateExec(wSyncState, erpKey, listRsrc, arequest, typeUuid);
	}

	/**
	 * Getter for IX3SyncState when list of RsourceUuid or list of Key is know.
	 *
	 * @param wSyncState the initial value CSpgmResInf to fill.
	 * @param erpKey the list of ERPkey of resource to get syncstate.
	 * @param listRsrc the list of resourceKind in the same order as erpkey.
	 * @param arequest the request to execute.
	 * @param typeUuid if true the list is considered as Uuid list, otherwise the list of ERPkey
	 * @return the IX3SyncState
	 * @throws CXSDataException {@link CXSDataException}
	 */
	protected IX3SyncState getX3SyncStateExec(final CSpgmResInf wSyncState, final Collection<String> erpKey, final Collection<String> listRsrc,
			final IRequest arequest, final boolean typeUuid) throws CXSDataException {
		// Fills the given request in place: keys go to the uuid list with flag U or to the ERP key
		// list with flag S, and each key adds one R action, one flag and a tick of -1, so these
		// lists match erpKey in length.
		String flag = null;
		final List<String> wList;
		if (typeUuid) {
			wList = wSyncState.getUuid();
			flag = "U";
		} else {
			wList = wSyncState.getKeyErp();
			flag = "S";
		}
		final List<String> wRsrc = wSyncState.getResourceName();
		for (final String key : erpKey) {
			wSyncState.addAction("R");
			wSyncState.addKeyFlag(flag);
			wSyncState.addTick(-1L);
		}
		wList.addAll(erpKey);
		// listRsrc is appended as it is, so its order must match erpKey position by position.
		wRsrc.addAll(listRsrc);

		final IServiceCommSData wCommSData = getX3Context().getCommSDataService();
		try {
			final Object reply = wCommSData.execRequest(wSyncState, arequest.getAdapter());
			// A reply other than CSpgmResInf becomes a diagnosis carrying the reply text, and any
			// other exception becomes a diagnosis with its stack trace, so this method never
			// returns null.
			if (reply instanceof CSpgmResInf) {
				return (IX3SyncState) reply;
			} else {
				final CDiagnosis wDiag = new CDiagnosis();
				wDiag.setMessage(reply.toString());
				wDiag.setSeverity(ESeverity.ERROR.toString());
				wDiag.setStatusCode(EHttpStatus.INTERSERVERROR.getStatus());
				wDiag.setCode(ESDataErrorCode.ApplicationDiagnosis);
				wDiag.setStatusCode(EHttpStatus.INTERSERVERROR.getStatus());
				final CXSDataException wExecp = new CXSDataException(wDiag);
				throw wExecp;
			}
		} catch (final Exception e) {
			if (e instanceof CXSDataException) {
				throw (CXSDataException) e;
			}
			final CDiagnosis wDiag = new CDiagnosis();
			wDiag.setMessage("Exception during sync State retrieve");
			wDiag.setSeverity(ESeverity.ERROR.toString());
			wDiag.setStatusCode(EHttpStatus.INTERSERVERROR.getStatus());
			wDiag.setStackTrace(e);
			wDiag.setStatusCode(EHttpStatus.INTERSERVERROR.getStatus());
			wDiag.setCode(ESDataErrorCode.ApplicationDiagnosis);
			final CXSDataException wExecp = new CXSDataException(wDiag);
			throw wExecp;
		}
	}

	/**
	 * .
	 * {@inheritDoc}
	 */
	@Override
	public IX3SyncState getX3SyncStateSyncDefault(final Collection<String> erpKey, final Collection<String> listRsrc, final IRequest arequest, final boolean typeUuid)
			throws CXSDataException {
		// Checks that keys and resource names pair one to one, runs the lookup, then fills each
		// missing value position by position so the result is complete for every key.
		CSpgmResInf wSyncState = new CSpgmResInf(arequest.getCurrentEndPoint());
		if (erpKey.size() != listRsrc.size()) {
			final CDiagnosis wDiag = new CDiagnosis();
			wDiag.setApplicationCode(EApplicationCode.ERROR.toString());
			wDiag.setSeverity(ESeverity.FATAL.toString());
			wDiag.setCode(ESDataErrorCode.ApplicationDiagnosis);
			wDiag.setMessage(" size of resourceName and erpKey are different");
			wDiag.setStatusCode(EHttpStatus.INTERSERVERROR.getStatus());
			throw new CXSDataException(wDiag);
		}

		wSyncState = (CSpgmResInf) this.getX3SyncStateExec(wSyncState, erpKey, listRsrc, arequest, typeUuid);

		// set sync state default values
		final Calendar wCal = Calendar.getInstance();
		final int resultSize = erpKey.size();
		for (int i = 0; i < resultSize; i++) {
			// Every position must come back with a non-empty ERP key; otherwise a diagnosis naming
			// that index is raised and no defaults are returned.
			if (wSyncState.getKeyErp().get(i) == null || wSyncState.getKeyErp().get(i).length() == 0) {
				final CDiagnosis wDiag = new CDiagnosis();
				wDiag.setMessage("a key is emty (number=" + i + ")");
				wDiag.setSeverity(ESeverity.ERROR.toString());
				wDiag.setCode(ESDataErrorCode.ApplicationDiagnosis);
				wDiag.setStatusCode(EHttpStatus.INTERSERVERROR.getStatus());
				throw new CXSDataException(wDiag);
			}
			// A missing or empty uuid becomes a new random UUID, and a missing or null tick
			// becomes 0.
			if (wSyncState.getUuid().size() <= i) {
				wSyncState.getUuid().add(i, UUID.randomUUID().toString());
			} else if (wSyncState.getUuid().size() > i) {
				if (wSyncState.getUuid().get(i) == null || wSyncState.getUuid().get(i).length() == 0) {
					wSyncState.getUuid().set(i, UUID.randomUUID().toString());
				}
			}

			if (wSyncState.getTick().size() <= i) {
				wSyncState.getTick().add(i, 0L);
			} else if (wSyncState.getTick().size() > i && wSyncState.getTick().get(i) == null) {
				wSyncState.getTick().set(i, 0L);
			}

			// Timestamp text that is missing or empty is set to the time of this call, both as a
			// Calendar and as milliseconds text; otherwise the text is read as milliseconds, with
			// that time as the fallback. Example: text "1000" gives a Calendar one second after
			// the epoch.
			if (wSyncState.getResTimstp().size() <= i) {
				wSyncState.addTimstp(wCal);
			}
			if (wSyncState.getResTimstp().size() > i
					&& (wSyncState.getResTimstp().get(i) == null || wSyncState.getResTimstp().get(i).length() == 0)) {
				wSyncState.getTimstp().add(i, wCal);
				wSyncState.getResTimstp().set(i, Long.toString(wCal.getTimeInMillis()));

			} else {
				// Here timestamp like milliseconde.
				final Calendar wCalCur = Calendar.getInstance();
				wCalCur.setTimeInMillis(CXStringUtils.strToLong(wSyncState.getResTimstp().get(i), wCal.getTimeInMillis()));
				wSyncState.getTimstp().add(i, wCalCur);
			}

			// A missing or empty alias becomes CUR, the alias getEndPointList keeps on the back
			// end.
			if (wSyncState.getAlias().size() <= i) {
				wSyncState.addAlias("CUR");
			}
			if (wSyncState.getAlias().size() > i) {
				if (wSyncState.getAlias().get(i) == null || wSyncState.getAlias().get(i).length() == 0) {
					wSyncState.getAlias().set(i, "CUR");
				}
			}
		}
		return wSyncState;
	}

	/**
	 * .
	 * {@inheritDoc}
	 */
	@Override
	public boolean setCollectionInformation(final ICollectionInfo aColInfos, final IRequest aContext) throws CXSDataException {
		// Only a CSpgmAlsColInfoParam is attached to the request, after its error message, level
		// and id are cleared and its action is set to CU; any other ICollectionInfo is sent
		// without collection info.
		final IProviderContext wContext = aContext.getProviderContext();
		final CSpgmAlsColInf wListColInf = new CSpgmAlsColInf();
		final String aValue = getX3Context().getServiceConfig().getProperty(CSimpleStore.DEBUGPORT);
		final int portDebugDefault = CXStringUtils.strToInt(aValue, 1789);
		wListColInf.setDbgHost(wContext.getDebugHost());
		wListColInf.setDbgPort(CXStringUtils.strToInt(wContext.getDebugPort(), portDebugDefault));
		wListColInf.setDbgOpn(CXStringUtils.strToShort(wContext.getDebugFlag(), (short) 0));
		if (aColInfos instanceof CSpgmAlsColInfoParam) {
			((CSpgmAlsColInfoParam) aColInfos).setpListErrMess("");
			((CSpgmAlsColInfoParam) aColInfos).setpListErrLev(0);
			((CSpgmAlsColInfoParam) aColInfos).setpListErrId("");
			((CSpgmAlsColInfoParam) aColInfos).setAction("CU");
			wListColInf.setinfoCol(((CSpgmAlsColInfoParam) aColInfos));
		}
		final IServiceCommSData wCommSData = getX3Context().getCommSDataService();
		try {
			final Object reply = wCommSData.execRequest(wListColInf, aContext.getAdapter());
			// Success means a CSpgmAlsColInf reply; any other reply, and any failure, including
			// the diagnosis built here, is printed and gives false rather than an exception.
			if (reply instanceof CSpgmAlsColInf) {
				return true;
			} else {
				final CDiagnosis wError = new CDiagnosis();
				wError.setCode(ESDataErrorCode.ApplicationDiagnosis);
				wError.setSeverity(ESeverity.ERROR.toString());
				wError.setMessage(((CIxvodexPoolReply) reply).getMessage());
				throw new CXSDataException(wError);
			}
		} catch (final Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * .
	 *
	 * @throws CXSDataException {@inheritDoc}
	 */
	@Override
	public void setEndPoint(final IEndPoint aEndPoint, final IRequest aContext) throws CXSDataException {
		IEndPoint wEndPoint = aEndPoint;
		// An endpoint that is not already a CSpmgAlsEdp is copied into one with action C, its
		// priority as text and its endpoint as the raw URL, and the copy is what gets sent.
		if (aEndPoint instanceof CSpmgAlsEdp == false) {
			final CSpmgAlsEdp wEndPointSpgm = new CSpmgAlsEdp();
			wEndPointSpgm.setAction("C");
			wEndPointSpgm.setAlias(aEndPoint.getAlias());
			wEndPointSpgm.setPrio(Integer.toString(aEndPoint.getPriority()));
			wEndPointSpgm.setRawUrl(aEndPoint.getEndpoint());
			wEndPoint = wEndPointSpgm;
		}
		final IProviderContext wContext = aContext.getProviderContext();
		final String aValue = getX3Context().getServiceConfig().getProperty(CSimpleStore.DEBUGPORT);
		final int portDebugDefault = CXStringUtils.strToInt(aValue, 1789);
		aEndPoint.setDbgHost(wContext.getDebugHost());
		aEndPoint.setDbgPort(CXStringUtils.strToInt(wContext.getDebugPort(), portDebugDefault));
		aEndPoint.setDbgOpn(CXStringUtils.strToShort(wContext.getDebugFlag(), (short) 0));

		final IServiceCommSData wCommSData = getX3Context().getCommSDataService();
		final IContractAdapter wContract = aContext.getAdapter();
		try {
			final Object wReply = wCommSData.execRequest(wEndPoint, wContract);
			// On a CSpmgAlsEdp reply the alias, priority and lower-cased raw URL are appended to
			// the list cached for the adapter key, with an empty list for the current endpoint
			// created first when none is cached; other reply types change nothing.
			if (wReply instanceof CSpmgAlsEdp) {
				IEndPointList wEndPointList = this.pMapOfEndpoint.get(aContext.getAdapter().getKey());
				if (wEndPointList == null) {
					this.pMapOfEndpoint.put(aContext.getAdapter().getKey(), new CSpgmAlsEdpLst(aContext.getCurrentEndPoint()));
					wEndPointList = this.pMapOfEndpoint.get(aContext.getAdapter().getKey());
				}
				wEndPointList.getAlias().add(((CSpmgAlsEdp) wEndPoint).getAlias());
				wEndPointList.getPrio().add(((CSpmgAlsEdp) wEndPoint).getPrio());
				wEndPointList.getRawUrl().add(((CSpmgAlsEdp) wEndPoint).getRawUrl().toLowerCase());
			}
		} catch (final Exception e) {
			// A CXSDataException is passed on; any other failure is reported as BadUrlSyntax with
			// a message that the endpoint could not be updated.
			e.printStackTrace();
			if (e instanceof CXSDataException) {
				throw (CXSDataException) e;
			} else {
				final CDiagnosis wDiag = new CDiagnosis();
				wDiag.setSeverity(ESeverity.ERROR.toString());
				wDiag.setCode(ESDataErrorCode.BadUrlSyntax);
				wDiag.setMessage("Can't update Endpoint in X3");
				wDiag.setApplicationCode(EApplicationCode.ERROR.toString());
				throw new CXSDataException(wDiag);
			}
		}
	}

	/**
	 * Setter for last sequence number in X3.
	 *
	 * @param lastSeq the sequence number to set in X3.
	 */
	@Override
	public boolean setLastSequenceNumberSynchro(final long lastSeq, final IRequest aRequest) {
		// Writes lastSeq with action CU and returns true only for an SpgmAuditInfo reply; any
		// other reply or exception is printed and gives false.
		final SpgmAuditInfo wSeqNumber = new SpgmAuditInfo();
		wSeqNumber.setAction("CU");
		wSeqNumber.setSeqNumber(lastSeq);
		final SpgmParamDbg wDebug = new SpgmParamDbg();
		final String aValue = getX3Context().getServiceConfig().getProperty(CSimpleStore.DEBUGPORT);
		final int portDebugDefault = CXStringUtils.strToInt(aValue, 1789);
		final IProviderContext wContext = aRequest.getProviderContext();
		wDebug.setDbgHost(wContext.getDebugHost());
		wDebug.setDbgPort(CXStringUtils.strToInt(wContext.getDebugPort(), portDebugDefault));
		wDebug.setDbgOpn(CXStringUtils.strToShort(wContext.getDebugHost(), (short) 0));

		final IServiceCommSData wCommSData = getX3Context().getCommSDataService();
		try {
			final Object reply = wCommSData.execRequest(wSeqNumber, aRequest.getAdapter());
			if (reply instanceof SpgmAuditInfo) {
				return true;
			} else {
				final CDiagnosis wError = new CDiagnosis();
				wError.setCode(ESDataErrorCode.ApplicationDiagnosis);
				wError.setSeverity(ESeverity.ERROR.toString());
				wError.setMessage(((CIxvodexPoolReply) reply).getMessage());
				throw new CXSDataException(wError);
			}
		} catch (final Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * .
	 * {@inheritDoc}
	 */
	@Override
	public void setListCollectionInformation(final List<ICollectionInfo> aColList, final IRequest aContext) throws CXSDataException {
		final IProviderContext wContext = aContext.getProviderContext();
		final CSpgmAlsColinfLst wListColInf = new CSpgmAlsColinfLst();
		final String aValue = getX3Context().getServiceConfig().getProperty(CSimpleStore.DEBUGPORT);
		final int portDebugDefault = CXStringUtils.strToInt(aValue, 1789);
		wListColInf.setDbgHost(wContext.getDebugHost());
		wListColInf.setDbgPort(CXStringUtils.strToInt(wContext.getDebugPort(), portDebugDefault));
		wListColInf.setDbgOpn(CXStringUtils.strToShort(wContext.getDebugFlag(), (short) 0));
		// Each item is set to action CU and sent on its own through setCollectionInformation,
		// which returns false rather than throwing, so one failed item does not stop the rest.
		for (final ICollectionInfo item : aColList) {
			item.setAction("CU");
			this.setCollectionInformation(item, aContext);
		}
	}

	/**
	 * This method uses to recreate IX3SyncState when Treatment fail on one or more resources.
	 *
	 * .
	 * {@inheritDoc}
	 */
	@Override
	public IX3SyncState setResources(final IX3SyncState wSyncStateX3, final IRequest aRequest) {
		// Only a CSpgmResInf is handled; other types give null. Each position becomes an update
		// (U) when the resource exists and a create (C) otherwise, and the reply-only lists are
		// emptied so the object can be sent again as a request.
		if (wSyncStateX3 instanceof CSpgmResInf) {
			for (int i = 0; i < wSyncStateX3.getAction().size(); i++) {
				if (wSyncStateX3.isExists(i)) {
					wSyncStateX3.getAction().set(i, "U");
				} else {
					wSyncStateX3.getAction().set(i, "C");
				}
			}
			// purge parameters important for answers
			((CSpgmResInf) wSyncStateX3).setResCreAls(new ArrayList<String>());
			((CSpgmResInf) wSyncStateX3).setResCreTck(new ArrayList<Long>());
			((CSpgmResInf) wSyncStateX3).setErrLev(new ArrayList<Integer>());
			((CSpgmResInf) wSyncStateX3).setErrMes(new ArrayList<String>());
			((CSpgmResInf) wSyncStateX3).setErrId(new ArrayList<String>());
			try {
				final IServiceCommSData wCommSData = getX3Context().getCommSDataService();
				final Object reply = wCommSData.execRequest(wSyncStateX3, aRequest.getAdapter());
				// Any reply that is not an IX3SyncState, and any failure, is printed and gives
				// null.
				if (reply instanceof IX3SyncState) {
					return (IX3SyncState) reply;
				} else {
					final CDiagnosis wError = new CDiagnosis();
					wError.setCode(ESDataErrorCode.ApplicationDiagnosis);
					wError.setSeverity(ESeverity.ERROR.toString());
					wError.setMessage(((CIxvodexPoolReply) reply).getMessage());
					throw new CXSDataException(wError);
				}
			} catch (final Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}

	/**
	 * Send the sync state of the given entries to X3.
	 *
	 * .
	 * {@inheritDoc}
	 *
	 * @throws CXSDataException {@link CXSDataException}
	 */
	@Override
	public IX3SyncState setResources(final Map<String, CSyncEntry> aSyncEntryMap, final IRequest aRequest) throws CXSDataException {
		final CSpgmResInf wResInf = new CSpgmResInf(aRequest.getCurrentEndPoint());
		final IProviderContext wContext = aRequest.getProviderContext();
		wResInf.setDbgHost(wContext.getDebugHost());
		wResInf.setDbgOpn(CXStringUtils.strToShort(wContext.getDebugFlag(), (short) 0));
		wResInf.setDbgPort(CXStringUtils.strToInt(wContext.getDebugPort(), 0));
		// Adds one entry for each map key in iteration order: the sync state's action, the uuid,
		// the key from getX3Key, the resource name, the alias found from the sync state's endpoint
		// URL, tick, stamp and flag U; getEndPointList is called once per entry.
		for (final String wUuid : aSyncEntryMap.keySet()) {
			final CSyncEntry wSyncEntry = aSyncEntryMap.get(wUuid);
			final ISyncState wSyncState = wSyncEntry.getSyncState();
			wResInf.addAction(wSyncState.getAction());
			wResInf.addResourceUuid(wUuid);
			wResInf.addKeyErp(wSyncEntry.getSDataPayload().getKey().getX3Key());
			wResInf.addResourceName(wSyncEntry.getSDataPayload().getElementSDataRsrcName());
			final String alias = this.getEndPointList(aRequest).getAliasFromUrl(wSyncState.getEndPoint());
			wResInf.addAlias(alias);
			wResInf.addTick(wSyncState.getTick());
			wResInf.addTimstp(wSyncState.getStamp());
			wResInf.addKeyFlag("U");
		}
		try {
			final IServiceCommSData wCommSData = getX3Context().getCommSDataService();
			final Object reply = wCommSData.execRequest(wResInf, aRequest.getAdapter());
			IX3SyncState wResult = null;
			if (reply instanceof IX3SyncState) {
				// When the reply reports errors, each position with a non-empty error id is copied
				// into a new request with action C and a delete flag equal to the endpoint count,
				// then sent through the other setResources; its result is returned when not null,
				// otherwise the first reply is.
				final short nbEndpoint = (short) this.getEndPointList(aRequest).size();
				if (((IX3SyncState) reply).hasErrors()) {
					final IX3SyncState wX3SyncState = new CSpgmResInf(aRequest.getCurrentEndPoint());
					for (int i = 0; i < ((IX3SyncState) reply).getResourceUuid().size(); i++) {

						if (((IX3SyncState) reply).getErrId().get(i).equals("") == false) {
							wX3SyncState.addAction("C");
							((CSpgmResInf) wX3SyncState).addResflagDel(nbEndpoint);
							wX3SyncState.addResourceUuid(((IX3SyncState) reply).getResourceUuid().get(i));
							wX3SyncState.addKeyErp(((IX3SyncState) reply).getKeyErp().get(i));
							wX3SyncState.addResourceName(((IX3SyncState) reply).getResourceName().get(i));
							wX3SyncState.addAlias(((IX3SyncState) reply).getAlias().get(i));
							wX3SyncState.addTick(((IX3SyncState) reply).getTick().get(i));
							wX3SyncState.addTimstp(((IX3SyncState) reply).getTimstp().get(i));
							wX3SyncState.addKeyFlag("U");
							wX3SyncState.addErrId(((IX3SyncState) reply).getErrId().get(i));
							wX3SyncState.addErrLevel(((IX3SyncState) reply).getErrLevel().get(i));
							wX3SyncState.addErrMes(((IX3SyncState) reply).getErrMes().get(i));
							if (wX3SyncState.getResflagDel().size() > i) {
								wX3SyncState.getResflagDel().set(i, nbEndpoint);
							} else {
								wX3SyncState.getResflagDel().add(nbEndpoint);
							}
						}
					}
					wResult = this.setResources(wX3SyncState, aRequest);
				}
				if (wResult != null) {
					return wResult;
				} else {
					return (IX3SyncState) reply;
				}
			} else {
				final CDiagnosis wError = new CDiagnosis();
				wError.setCode(ESDataErrorCode.ApplicationDiagnosis);
				wError.setSeverity(ESeverity.ERROR.toString());
				wError.setMessage(((CIxvodexPoolReply) reply).getMessage());
				throw new CXSDataException(wError);
			}
		} catch (final Exception e) {
			// Any failure, including the diagnosis built for a wrong reply type, is printed and
			// gives null.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Create the uuid of the given resources in X3.
	 *
	 * @throws CXSDataException {@link CXSDataException}
	 */
	public IX3Uuid setUuid(final List<String> aErpKey, final List<String> aUuid, final List<String> listResourceKind, final IRequest aRequest) throws CXSDataException {
		// Creates the given key and uuid pairs with action C, each on alias CUR with flag S and a
		// delete flag equal to the endpoint count. Example: three endpoints and two keys add CUR,
		// S, C and 3 twice.
		final CSpgmResInf wResInf = new CSpgmResInf(aRequest.getCurrentEndPoint());
		final IProviderContext wContext = aRequest.getProviderContext();
		wResInf.setDbgHost(wContext.getDebugHost());
		wResInf.setDbgOpn(CXStringUtils.strToShort(wContext.getDebugFlag(), (short) 0));
		wResInf.setDbgPort(CXStringUtils.strToInt(wContext.getDebugPort(), 0));
		wResInf.setKeyErp(aErpKey);
		wResInf.setResourceUuid(aUuid);
		wResInf.setResourceName(listResourceKind);
		final IEndPointList wEndPointList = this.getEndPointList(aRequest);
		for (int i = 0; i < aErpKey.size(); i++) {
			wResInf.addAlias("CUR");
			wResInf.addKeyFlag("S");
			wResInf.addAction("C");
			wResInf.addResflagDel((short) wEndPointList.size());
		}
		final IServiceCommSData wCommSData = getX3Context().getCommSDataService();
		try {
			final Object reply = wCommSData.execRequest(wResInf, aRequest.getAdapter());
			if (reply instanceof CSpgmResInf) {
				return (CSpgmResInf) reply;
			} else {
				final CDiagnosis wError = new CDiagnosis();
				wError.setCode(ESDataErrorCode.ApplicationDiagnosis);
				wError.setSeverity(ESeverity.ERROR.toString());
				wError.setMessage(((CIxvodexPoolReply) reply).getMessage());
				throw new CXSDataException(wError);
			}
		} catch (final Exception e) {
			// Every failure, including a CXSDataException, gives null rather than an exception.
			return null;
		}
	}

	/**
	 * Send the given actions on the uuid of the resources to X3.
	 *
	 * .
	 * {@inheritDoc}
	 */
	@Override
	public IX3Uuid setUuid(final List<String> aListOfAction, final List<String> aErpKey, final List<String> aUuid, final List<String> listResourceKind, final IRequest aRequest) {
		// Actions come from the caller, one per key; a delete flag is added only where the action
		// is C, ignoring case, so that list can be shorter than the others. Example: actions [C,
		// U, C] add two delete flags.
		final CSpgmResInf wResInf = new CSpgmResInf(aRequest.getCurrentEndPoint());
		final IProviderContext wContext = aRequest.getProviderContext();
		wResInf.setDbgHost(wContext.getDebugHost());
		wResInf.setDbgOpn(CXStringUtils.strToShort(wContext.getDebugFlag(), (short) 0));
		wResInf.setDbgPort(CXStringUtils.strToInt(wContext.getDebugPort(), 0));
		wResInf.setKeyErp(aErpKey);
		wResInf.setResourceUuid(aUuid);
		wResInf.setResourceName(listResourceKind);
		wResInf.setAction(aListOfAction);
		// The endpoint count defaults to 1 when the endpoint list cannot be fetched; that failure
		// is printed and the call goes on.
		short nbEndpoint = 1;
		try {
			final IEndPointList wEndPointList = this.getEndPointList(aRequest);
			nbEndpoint = (short) wEndPointList.getUrl().size();
		} catch (final Exception e) {
			e.printStackTrace();
		}
		for (int i = 0; i < aErpKey.size(); i++) {
			wResInf.addAlias("CUR");
			wResInf.addKeyFlag("S");
			// aListOfAction must have at least as many entries as aErpKey, since it is read at
			// each key's position.
			if (wResInf.getAction().get(i).equalsIgnoreCase("C")) {
				wResInf.addResflagDel(nbEndpoint);
			}
		}
		final IServiceCommSData wCommSData = getX3Context().getCommSDataService();
		try {
			final Object reply = wCommSData.execRequest(wResInf, aRequest.getAdapter());
			if (reply instanceof CSpgmResInf) {
				return (CSpgmResInf) reply;
			} else {
				final CDiagnosis wError = new CDiagnosis();
				wError.setCode(ESDataErrorCode.ApplicationDiagnosis);
				wError.setSeverity(ESeverity.ERROR.toString());
				wError.setMessage(((CIxvodexPoolReply) reply).getMessage());
				throw new CXSDataException(wError);
			}
		} catch (final Exception e) {
			// Every failure, including the diagnosis built for a wrong reply type, gives null.
			return null;
		}
	}
}
