package com.zenvonor.x3.comm.sdata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ixvodex.x3.comm.client.ixvodex.CIxvodexSpgmResult;
import com.ixvodex.x3.comm.client.ixvodex.pool.CIxvodexPoolReply;
import com.zenvonor.x3.comm.sdata.request.query.CSDataX3RequestQueryStd;
import com.zenvonor.x3.comm.x3.CActivatorCommX3;
import com.zenvonor.x3.runtime.bundle.main.CActivatorMain;
import com.zenvonor.x3.shared.bundles.services.IServiceCommX3;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataCallSpgmContextX3;
import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;
import com.zenvonor.x3.shared.sdata.interfaces.services.IServiceCommSData;
import com.zenvonor.x3.shared.sdata.request.spgm.CSpmgCntList;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDefs;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDiagnosisDefs;
import com.zenvonor.x3.shared.weaving.context.CWovenFramework;

import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.x3engine.CX3EngineStandIn;

/**
 * The SData comm bundle (009), its activator started in Equinox after the main bundle's and the
 * CommX3 bundle's as in the runtime (woven: the X3 context is given by the aspects), runs an SData sub-program as a call
 * through a pool of the CommX3 service on the stand-in X3 engine and reads the reply back into the
 * sub-program's bean.
 */
class CCommSDataPoolCallTest {

	@TempDir
	static Path sDir;
	private static CX3EngineStandIn sEngine;
	private static CWovenFramework sFramework;
	private static IServiceCommSData sCommSData;

	/** the call context of a pool: pool id, alias and the user of its entries */
	private static ISDataCallSpgmContextX3 callContext(final String aPoolId) {
		return new ISDataCallSpgmContextX3() {
			public String getPoolAlias() { return "X3A"; }
			public String getApplicationName() { return aPoolId; }
			public String defaultUser() { return "ADMIN"; }
			public String defaultPass() { return "pw"; }
			public String defaultLang() { return "ENG"; }
		};
	}

	@BeforeAll
	static void startBundles() throws Exception {
		sEngine = CWovenFramework.daemon(new CX3EngineStandIn(0, sDir.resolve("x3root").toFile(), "17.0.0"));
		// the contract the stand-in engine holds for the folder SEED
		CWovenFramework.write(sDir.resolve("x3root/SEED/SDATA/CONTRACTS/ORDERS.xsd"), "<?xml version=\"1.0\"?><xs:schema/>");
		CWovenFramework.installFolders(sDir, "runtime.service.httpport=8124\n"
				+ "runtime.bundle_commx3.cbridgepool.server.logs=logs\nruntime.bundle_commx3.cbridgepool.server.pool=pool\n");
		CWovenFramework.write(sDir.resolve("DATA/pools/POOLT.xml"), CWovenFramework.pool("POOLT", "X3A", sEngine.getPort()));

		sFramework = new CWovenFramework(sDir.resolve("osgi"), true);
		sFramework.start(new CActivatorMain());
		sFramework.start(new CActivatorCommX3());
		sFramework.start(new CActivatorCommSdata());
		assertNotNull(sFramework.getContext().getServiceReference(IServiceCommSData.class), "SData comm service not registered");
		sCommSData = sFramework.getService(IServiceCommSData.class);
		IServiceCommX3 wCommX3 = sFramework.getService(IServiceCommX3.class);
		wCommX3.createNewPool("POOLT");
		wCommX3.startPool("POOLT", "X3A");
	}

	@AfterAll
	static void stopBundles() throws Exception {
		CWovenFramework.closeAll(sFramework, sEngine::close);
	}

	@Test
	void sdataSubProgramRunsThroughThePoolAndFillsItsBean() throws Exception {
		CSpmgCntList wList = new CSpmgCntList();
		wList.setKey("seed contracts");
		wList.setMessageLevel(3);

		Object wReply = sCommSData.execRequest(wList, callContext("POOLT"));

		// the bean itself comes back, filled from the parameters the engine returned: the contracts
		// of the pool's folder, the parameters it does not compute as they were sent
		assertSame(wList, wReply);
		assertEquals(List.of("ORDERS"), wList.getContractCode());
		assertEquals(List.of(Long.toString(sDir.resolve("x3root/SEED/SDATA/CONTRACTS/ORDERS.xsd").toFile().lastModified())),
				wList.getTimeStamp());
		assertEquals(1, wList.getNbCnt());
		assertEquals("seed contracts", wList.getKey());
		assertEquals(3, wList.getMessageLevel());
	}

	@Test
	void aCallThePoolsCannotRunIsAFatalSDataDiagnosis() {
		CXSDataException wError = assertThrows(CXSDataException.class,
				() -> sCommSData.execRequest(new CSpmgCntList(), callContext("NOPOOL")));
		assertEquals(CDiagnosisDefs.ESDataErrorCode.ApplicationDiagnosis, wError.getListDiagnosis().get(0).getCode());
		assertEquals(CDiagnosisDefs.ESeverity.FATAL.toString(), wError.getListDiagnosis().get(0).getSeverity());
	}

	/** an OK reply of the engine that holds no structure: the query fails with a server error */
	@Test
	void aQueryReplyWithoutStructuresIsAServerError() {
		IRequest wRequest = (IRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IRequest.class },
				(aProxy, aMethod, aArgs) -> null);
		CIxvodexPoolReply wReply = new CIxvodexPoolReply(null);
		wReply.setIxvodexSpgmResult(new CIxvodexSpgmResult(null, "SPGM"));

		CXSDataException wError = assertThrows(CXSDataException.class, () -> new CSDataX3RequestQueryStd(false, null, wRequest) {
			{
				getResult(wReply, null);
			}
		});
		assertEquals(CDefs.EHttpStatus.INTERSERVERROR.getStatus(), wError.getListDiagnosis().get(0).getStatusCode());
	}
}
