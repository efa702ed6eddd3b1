/*
 * Runs an Equinox framework directly, with a config.ini and one pool file written into temporary
 * TOOLS and DATA folders. It then calls the main, CommX3 and contract activators by hand, in
 * runtime order, and starts pool POOLT against a local X3 engine in between. The contract and
 * synchronisation services registered by the contract activator are shared by all tests. Several
 * tests build their requests, contexts and adapters as dynamic proxies that answer only the
 * methods they name and return null for the rest. Each test targets one behaviour: the contract
 * key, adapter registration, executor limits, sync error replies, tracker release, conflict
 * resolution and audit errors.
 */
package com.zenvonor.x3.sdata.contract;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvonor.x3.comm.x3.CActivatorCommX3;
import com.zenvonor.x3.runtime.bundle.main.CActivatorMain;
import com.zenvonor.x3.sdata.contract.pool.CPoolSDataHandler;
import com.zenvonor.x3.sdata.contract.util.CContractNew;
import com.zenvonor.x3.sdata.contract.util.CSimpleStore;
import com.zenvonor.x3.sdata.synchro.handler.CSyncConflictsHandler;
import com.zenvonor.x3.sdata.synchro.handler.CSyncHandler;
import com.zenvonor.x3.sdata.synchro.request.param.objects.SpgmParamErr;
import com.zenvonor.x3.sdata.synchro.request.spgm.SpgmAjaLst;
import com.zenvonor.x3.sdata.synchro.tracking.CASyncTracker;
import com.zenvonor.x3.sdata.synchro.tracking.CASyncTrackers;
import com.zenvonor.x3.sdata.synchro.util.CSyncAdapter;
import com.ixvodex.x3.comm.client.ixvodex.pool.CIxvodexPoolReply;
import com.zenvonor.x3.shared.bundles.CObjectBase;
import com.zenvonor.x3.shared.bundles.CServiceBase;
import com.zenvonor.x3.shared.bundles.EHttpMethod;
import com.zenvonor.x3.shared.bundles.annotation.HandlerThread;
import com.zenvonor.x3.shared.bundles.services.IServiceCommX3;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.ICommSDataRequestManager;
import com.zenvonor.x3.shared.sdata.interfaces.IContractAdapter;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataCallSpgmContext;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataKey;
import com.zenvonor.x3.shared.sdata.interfaces.request.IProviderContext;
import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;
import com.zenvonor.x3.shared.sdata.interfaces.request.IResourceRequest;
import com.zenvonor.x3.shared.sdata.interfaces.request.ISDataX3Request;
import com.zenvonor.x3.shared.sdata.interfaces.services.IServiceCommSData;
import com.zenvonor.x3.shared.sdata.interfaces.services.IServiceContractSData;
import com.zenvonor.x3.shared.sdata.interfaces.services.IServiceSynchroSData;
import com.zenvonor.x3.shared.sdata.interfaces.synchro.ISyncState;
import com.zenvonor.x3.shared.sdata.request.CAbstractSDataResponse;
import com.zenvonor.x3.shared.sdata.request.CResourceRequestUpdate;
import com.zenvonor.x3.shared.sdata.syndication.atom.CAtomEntry;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDefs;
import com.zenvonor.x3.shared.sdata.syndication.diagnosis.CDiagnoses;
import com.zenvonor.x3.shared.sdata.syndication.sdata.CSDataEntry;
import com.zenvonor.x3.shared.sdata.syndication.schema.ISchema;
import com.zenvonor.x3.shared.sdata.syndication.synchro.CSyncDigest;
import com.zenvonor.x3.shared.sdata.syndication.synchro.CSyncDigestEntry;
import com.zenvonor.x3.shared.sdata.syndication.synchro.CSyncEntry;
import com.zenvonor.x3.shared.sdata.syndication.synchro.CSyncFeed;
import com.zenvonor.x3.shared.sdata.syndication.synchro.CSyncState;
import com.zenvonor.x3.shared.sdata.syndication.x3.schema.CXSchema;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.CSDataPayload;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.CSDataPayloadKey;

import java.lang.invoke.MethodHandles;
import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.osgi.launch.EquinoxFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

import standin.x3engine.CX3EngineStandIn;

/**
 * The contract service of the contract bundle (017), its activator started in Equinox after the
 * main bundle's and the CommX3 bundle's as in the runtime (woven): the adapter of a contract is the
 * implementation of the configured contract version, bound to the first pool of its X3 folder (a
 * pool on the stand-in X3 engine). The synchronisation service that the activator builds answers a
 * request that fails with an error.
 */
class CSDataContractServiceTest {

	/**
	 * Static, so a single temporary folder is shared by the whole class.
	 */
	@TempDir
	static Path sDir;
	private static CX3EngineStandIn sEngine;
	private static Framework sFramework;
	private static IServiceContractSData sContracts;
	private static IServiceSynchroSData sSynchro;

	private static void write(Path aFile, String aText) throws Exception {
		// The parent folders are created first, because Files.write does not create them.
		Files.createDirectories(aFile.getParent());
		Files.write(aFile, aText.getBytes(StandardCharsets.UTF_8));
	}

	@BeforeAll
	static void startBundles() throws Exception {
		sEngine = new CX3EngineStandIn(0, sDir.resolve("x3root").toFile(), "17.0.0");
		Thread wThread = new Thread(sEngine);
		// A daemon thread, so the engine loop cannot keep the JVM alive once the tests end.
		wThread.setDaemon(true);
		wThread.start();
		Path wTools = sDir.resolve("TOOLS");
		Path wData = sDir.resolve("DATA");
		// contract.impl.version=2 is the setting under which the first test expects a CContractNew
		// adapter.
		write(wTools.resolve("ADXADMIN/CONFIG/config.ini"), "all.host.language=ENG\nall.host.localhost=localhost\n"
				+ "runtime.service.console.level=INFO\nruntime.bundle_main.trace.on=off\nruntime.service.httpport=8124\n"
				+ "runtime.bundle_commx3.cbridgepool.server.logs=logs\nruntime.bundle_commx3.cbridgepool.server.pool=pool\n"
				+ "runtime.bundle_sdata.debug=off\nruntime.bundle_sdata.contract.impl.version=2\nruntime.bundle_sdata.default.timezone=UTC\n");
		Files.createDirectories(wTools.resolve("originals/extends"));
		// The entry's folder SEED is what links a contract on folder SEED to alias X3A. Its port
		// is the engine's port.
		write(wData.resolve("pools/POOLT.xml"), "<pool id=\"POOLT\"><entries id=\"X3A\"><host>127.0.0.1</host><port>"
				+ sEngine.getPort() + "</port><solution>SOL</solution><folder>SEED</folder><userid>ADMIN</userid>"
				+ "<password>pw</password><language>ENG</language><nbentries>1</nbentries><replytimeout>5000</replytimeout>"
				+ "<waittimeout>2000</waittimeout></entries></pool>");
		// Set before any activator runs, so the bundles can find DATA and TOOLS.
		System.setProperty("all.host.installdatapath", wData.toString());
		System.setProperty("all.host.installtoolspath", wTools.toString());

		Map<String, String> wConfig = new HashMap<String, String>();
		wConfig.put(Constants.FRAMEWORK_STORAGE, sDir.resolve("osgi").toString());
		// The storage is cleaned on first init, so nothing from an earlier run's cache is reused.
		wConfig.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		sFramework = new EquinoxFactory().newFramework(wConfig);
		sFramework.start();
		BundleContext wContext = sFramework.getBundleContext();
		// Activators are called with the framework's own context, in the order the runtime uses.
		new CActivatorMain().start(wContext);
		new CActivatorCommX3().start(wContext);
		IServiceCommX3 wCommX3 = wContext.getService(wContext.getServiceReference(IServiceCommX3.class));
		wCommX3.createNewPool("POOLT");
		// The pool is started before the contract activator, so new adapters can bind to a running
		// pool. The reply is not checked here.
		wCommX3.startPool("POOLT", "X3A");
		new CActivatorSDataContract().start(wContext);
		// Checked before getService, so a missing registration fails with this message.
		assertNotNull(wContext.getServiceReference(IServiceContractSData.class), "contract service not registered");
		sContracts = wContext.getService(wContext.getServiceReference(IServiceContractSData.class));
		sSynchro = wContext.getService(wContext.getServiceReference(IServiceSynchroSData.class));
	}

	@AfterAll
	static void stopBundles() throws Exception {
		// Null when startBundles failed before the framework was created.
		if (sFramework != null) {
			sFramework.stop();
			// Waits at most 10000 ms for the framework to stop.
			sFramework.waitForStop(10000);
		}
		// Closed after the framework, whose pool connections point at the engine.
		sEngine.close();
	}

	@Test
	void newAdapterIsTheConfiguredVersionBoundToThePoolOfItsFolder() {
		// The key joins pool, contract and folder with slashes: POOLT, erp and SEED give
		// POOLT/erp/SEED. The alias comes from the POOLT entry whose folder is SEED.
		IContractAdapter wAdapter = sContracts.newAdapter("POOLT", "erp", "SEED");

		CContractNew wContract = assertInstanceOf(CContractNew.class, wAdapter);
		assertEquals("POOLT/erp/SEED", wContract.getKey());
		assertEquals("X3A", wContract.getPoolAlias());
	}

	@Test
	void theFirstAdapterOfAKeyStays() {
		IContractAdapter wFirst = sContracts.newAdapter("POOLT", "crm", "SEED");
		sContracts.addAdapter(wFirst);
		// A second adapter with the same key is added, but getAdapter must still return the first
		// one.
		sContracts.addAdapter(sContracts.newAdapter("POOLT", "crm", "SEED"));

		assertSame(wFirst, sContracts.getAdapter("POOLT/crm/SEED"));
	}

	/** the executors of the contract handlers, none given back: no more than the maximum (10 when not set) */
	@Test
	void theContractHandlersHaveAtMostTheirMaximumOfExecutors() throws Exception {
		// config.ini sets no maximum. The loop therefore takes all the executors, and the next
		// call must return null instead of blocking or throwing.
		CPoolSDataHandler wHandlers = new CPoolSDataHandler((CObjectBase) sContracts);
		for (int i = 0; i < 10; i++) {
			assertNotNull(wHandlers.getThreadExecutor());
		}
		assertNull(wHandlers.getThreadExecutor());
	}

	/** a $syncDigest PUT of the synchronisation service on no contract: its handler fails */
	@Test
	void aFailedSyncRequestAnswersAnError() throws Exception {
		// An empty subclass is enough to collect the status and content that the service sets.
		CAbstractSDataResponse wReply = new CAbstractSDataResponse() {
		};
		// Only the method, the kind and the reply are answered. Every other call, including any
		// lookup of an adapter, returns null.
		IRequest wRequest = (IRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IRequest.class },
				(aProxy, aMethod, aArgs) -> switch (aMethod.getName()) {
				case "getHttpMethod" -> EHttpMethod.PUT;
				case "getKind" -> IRequest.ERequestTypeMethod.SYNCDIGEST;
				case "getReply" -> wReply;
				default -> null;
				});

		// The failure must be written into the reply, not thrown to the caller.
		sSynchro.execRequest(wRequest);

		assertTrue(wReply.getContent() instanceof CDiagnoses);
		assertEquals(CDefs.EHttpStatus.INTERSERVERROR, wReply.getStatus());
	}

	/** a synchronisation handler discarded after a tracker was added for it: released, with its trackers */
	@Test
	void theTrackersOfADiscardedHandlerAreReleasedWithIt() throws Exception {
		CSyncHandler wHandler = new CSyncHandler();
		// All tracker arguments except the id and the request type are null, because only the link
		// to the handler matters here.
		CASyncTrackers.getATrackers(wHandler).addTracker("T1", null, null, null, null, "syncSource");
		WeakReference<CSyncHandler> wReleased = new WeakReference<CSyncHandler>(wHandler);
		// Drops the test's only strong reference. The map's value must not reach the handler
		// strongly, either directly or through its trackers, or the weak key would never clear.
		wHandler = null;
		// System.gc is only a request, so the test retries up to 50 times with 20 ms pauses before
		// asserting.
		for (int i = 0; i < 50 && wReleased.get() != null; i++) {
			System.gc();
			Thread.sleep(20);
		}
		assertNull(wReleased.get());
	}

	/** a synchronisation adapter of a contract that notes the uuids of the entries it is asked to update */
	public static class CUpdatesAdapter extends CSyncAdapter {
		/**
		 * A synchronized list, so that uuids added by whichever thread runs updateResource are
		 * visible to the assertion.
		 */
		final List<String> pUpdated = Collections.synchronizedList(new ArrayList<String>());

		CUpdatesAdapter(IContractAdapter aContract) {
			// Under the configured version, newAdapter returns a CContractNew, which this
			// constructor requires.
			super((CContractNew) aContract);
		}

		@Override
		public ISchema getSchema() {
			return null;
		}

		@Override
		@HandlerThread(name = "updateResource")
		public CAtomEntry updateResource(IResourceRequest aRequest) throws CXSDataException {
			// The request of an update is a CResourceRequestUpdate whose entry is a CSDataEntry.
			// Only its uuid is recorded, and no entry is returned.
			pUpdated.add(((CSDataEntry) ((CResourceRequestUpdate) aRequest).getEntry()).getUuid());
			return null;
		}
	}

	private static ISyncState syncState(String aEndPoint, long aStamp) {
		ISyncState wState = new CSyncState();
		wState.setEndPoint(aEndPoint);
		Calendar wStamp = Calendar.getInstance();
		// The stamp is set in milliseconds, so each state's time is exactly the value passed in.
		wStamp.setTimeInMillis(aStamp);
		wState.setStamp(wStamp);
		return wState;
	}

	private static CSyncDigest digest(String aOrigin) {
		CSyncDigest wDigest = new CSyncDigest();
		wDigest.setOrigin(aOrigin);
		// Both digests are built with the same entry values except their origin, so neither side
		// has a higher priority.
		wDigest.addEntry(new CSyncDigestEntry(aOrigin, 1L, 0, new Date()));
		return wDigest;
	}

	/** a $syncTarget conflict at equal priorities: the later stamp wins, the source's or the target's */
	@Test
	void anEqualPriorityConflictGoesToTheLaterStamp() throws Exception {
		CUpdatesAdapter wAdapter = new CUpdatesAdapter(sContracts.newAdapter("POOLT", "sync", "SEED"));
		IProviderContext wContext = (IProviderContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IProviderContext.class }, (aProxy, aMethod, aArgs) -> MethodHandles.zero(aMethod.getReturnType()).invoke());
		IRequest wRequest = (IRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IRequest.class },
				(aProxy, aMethod, aArgs) -> switch (aMethod.getName()) {
				case "getAdapter" -> wAdapter;
				case "getProviderContext" -> wContext;
				// The current end point is the x3 one, so x3 is the target side and crm the source
				// side.
				case "getCurrentEndPoint" -> "http://x3/orders";
				case "getResourceKind" -> "orders";
				default -> null;
				});
		CSyncFeed wSource = new CSyncFeed(null, wRequest);
		Map<String, ISyncState> wSourceStates = new HashMap<String, ISyncState>();
		Map<String, ISyncState> wTargetStates = new HashMap<String, ISyncState>();
		for (String wUuid : new String[] { "olderTarget", "laterTarget" }) {
			CSyncEntry wEntry = new CSyncEntry((ISchema) null);
			wEntry.setRequest(wRequest);
			ISDataKey wKey = new CSDataPayloadKey();
			// The payload is overridden only to give each entry an empty key.
			wEntry.setSDataPayload(new CSDataPayload(wRequest) {
				@Override
				public ISDataKey getKey() {
					return wKey;
				}
			});
			wEntry.setUuid(wUuid);
			wSource.getEntries().add(wEntry);
			// Every source state is stamped 2000.
			wSourceStates.put(wUuid, syncState("http://crm/orders", 2000L));
		}
		wTargetStates.put("olderTarget", syncState("http://x3/orders", 1000L));
		// Worked case: for olderTarget, the source stamp 2000 is later than 1000, so the source
		// wins and the target is updated. For laterTarget, 3000 is later than 2000, so the target
		// is kept.
		wTargetStates.put("laterTarget", syncState("http://x3/orders", 3000L));

		// The x3 digest is passed first and the crm digest second. The tracker has no handler.
		new CSyncConflictsHandler(wRequest, wSource, new CASyncTracker(null) {
		}).resolveConflictsWithDigest(digest("http://x3/orders"), digest("http://crm/orders"), wSourceStates, wTargetStates);

		// Only the entry the source won reaches updateResource.
		assertEquals(List.of("olderTarget"), wAdapter.pUpdated);
	}

	/** the SData comm service of an X3 whose audit list answers an error */
	public static class CAuditErrorCommSData extends CServiceBase implements IServiceCommSData {
		public Object execRequest(Object aRequest, ISDataCallSpgmContext aContext) throws Exception {
			SpgmParamErr wErr = new SpgmParamErr();
			wErr.setErrId("AJA");
			wErr.setErrMessage("audit not readable");
			((SpgmAjaLst) aRequest).setParamsErr(wErr);
			return aRequest;
		}

		/**
		 * The other members do nothing, because the audit path tested here does not use them.
		 */
		public CIxvodexPoolReply execRequest(ISDataX3Request aRequest, List<Object> aData) { return null; }
		public CIxvodexPoolReply execRequest(ISDataX3Request aRequest, org.w3c.dom.Element aFragment) { return null; }
		public ICommSDataRequestManager getSDataRequestManager() { return null; }
		public void addEndPoint(String aEndPoint) {}
		public List<String> getListEndPoint() { return null; }
		public void initService() {}
		public void endService() {}
	}

	/** the audit lines of a synchronisation, X3 answering an error: the error, not a part of the lines */
	@Test
	void anErrorOfTheAuditListFailsTheList() {
		// This construction is the instance's only use, since nothing else in the test refers to
		// it.
		new CAuditErrorCommSData();
		IContractAdapter wAdapter = (IContractAdapter) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IContractAdapter.class }, (aProxy, aMethod, aArgs) -> aMethod.getName().equals("getSchema") ? new CXSchema(null, new Date()) : null);
		IRequest wRequest = (IRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IRequest.class },
				(aProxy, aMethod, aArgs) -> switch (aMethod.getName()) {
				case "getAdapter" -> wAdapter;
				// Every method of this provider context returns null.
				case "getProviderContext" -> Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IProviderContext.class },
						(aP, aM, aA) -> null);
				default -> null;
				});

		// The list must fail with a CXSDataException and not return part of the lines.
		CXSDataException wError = assertThrows(CXSDataException.class, () -> new CSimpleStore().getListResourceToUpdate(1, 5, wRequest));
		// The first diagnosis carries the message that the comm service set on its error.
		assertEquals("audit not readable", wError.getListDiagnosis().get(0).getMessage());
	}
}
