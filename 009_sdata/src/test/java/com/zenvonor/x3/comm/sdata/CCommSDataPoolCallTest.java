package com.zenvonor.x3.comm.sdata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zenvonor.x3.comm.x3.CActivatorCommX3;
import com.zenvonor.x3.runtime.bundle.main.CActivatorMain;
import com.zenvonor.x3.shared.bundles.services.IServiceCommX3;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataCallSpgmContextX3;
import com.zenvonor.x3.shared.sdata.interfaces.services.IServiceCommSData;
import com.zenvonor.x3.shared.sdata.request.spgm.CSpmgCntList;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDiagnosisDefs;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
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
 * The SData comm bundle (009), its activator started in Equinox after the main bundle's and the
 * CommX3 bundle's as in the runtime (woven: the X3 context is given by the aspects), runs an SData sub-program as a call
 * through a pool of the CommX3 service on the stand-in X3 engine and reads the reply back into the
 * sub-program's bean.
 */
class CCommSDataPoolCallTest {

	@TempDir
	static Path sDir;
	private static CX3EngineStandIn sEngine;
	private static Framework sFramework;
	private static IServiceCommSData sCommSData;

	/** the call context of a pool: pool id, alias and the user of its entries */
	private static ISDataCallSpgmContextX3 callContext(final String aPoolId) {
		return new ISDataCallSpgmContextX3() {
			public String getPoolAlias() {
				return "X3A";
			}

			public String getApplicationName() {
				return aPoolId;
			}

			public String defaultUser() {
				return "ADMIN";
			}

			public String defaultPass() {
				return "pw";
			}

			public String defaultLang() {
				return "ENG";
			}
		};
	}

	private static void write(Path aFile, String aText) throws Exception {
		Files.createDirectories(aFile.getParent());
		Files.write(aFile, aText.getBytes(StandardCharsets.UTF_8));
	}

	@BeforeAll
	static void startBundles() throws Exception {
		sEngine = new CX3EngineStandIn(0, sDir.resolve("x3root").toFile(), "17.0.0");
		Thread wThread = new Thread(sEngine);
		wThread.setDaemon(true);
		wThread.start();
		Path wTools = sDir.resolve("TOOLS");
		Path wData = sDir.resolve("DATA");
		write(wTools.resolve("ADXADMIN/CONFIG/config.ini"), "all.host.language=ENG\nall.host.localhost=localhost\n"
				+ "runtime.service.console.level=INFO\nruntime.bundle_main.trace.on=off\nruntime.service.httpport=8124\n"
				+ "runtime.bundle_commx3.cbridgepool.server.logs=logs\nruntime.bundle_commx3.cbridgepool.server.pool=pool\n");
		Files.createDirectories(wTools.resolve("originals/extends"));
		write(wData.resolve("pools/POOLT.xml"), "<pool id=\"POOLT\"><entries id=\"X3A\"><host>127.0.0.1</host><port>"
				+ sEngine.getPort() + "</port><solution>SOL</solution><folder>SEED</folder><userid>ADMIN</userid>"
				+ "<password>pw</password><language>ENG</language><nbentries>1</nbentries><replytimeout>5000</replytimeout>"
				+ "<waittimeout>2000</waittimeout></entries></pool>");
		System.setProperty("all.host.installdatapath", wData.toString());
		System.setProperty("all.host.installtoolspath", wTools.toString());

		Map<String, String> wConfig = new HashMap<String, String>();
		wConfig.put(Constants.FRAMEWORK_STORAGE, sDir.resolve("osgi").toString());
		wConfig.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		wConfig.put(Constants.FRAMEWORK_BOOTDELEGATION, "*");
		wConfig.put("osgi.parentClassloader", "app");
		sFramework = new EquinoxFactory().newFramework(wConfig);
		sFramework.start();
		BundleContext wContext = sFramework.getBundleContext();
		new CActivatorMain().start(wContext);
		new CActivatorCommX3().start(wContext);
		new CActivatorCommSdata().start(wContext);
		assertNotNull(wContext.getServiceReference(IServiceCommSData.class), "SData comm service not registered");
		sCommSData = wContext.getService(wContext.getServiceReference(IServiceCommSData.class));
		IServiceCommX3 wCommX3 = wContext.getService(wContext.getServiceReference(IServiceCommX3.class));
		wCommX3.createNewPool("POOLT");
		wCommX3.startPool("POOLT", "X3A");
	}

	@AfterAll
	static void stopBundles() throws Exception {
		if (sFramework != null) {
			sFramework.stop();
			sFramework.waitForStop(10000);
		}
		sEngine.close();
	}

	@Test
	void sdataSubProgramRunsThroughThePoolAndFillsItsBean() throws Exception {
		CSpmgCntList wList = new CSpmgCntList();
		wList.setKey("seed contracts");
		wList.setMessageLevel(3);

		Object wReply = sCommSData.execRequest(wList, callContext("POOLT"));

		// the bean itself comes back, filled from the parameters the engine returned (the stand-in
		// engine's rule: STRU upper case, INT doubled)
		assertSame(wList, wReply);
		assertEquals("SEED CONTRACTS", wList.getKey());
		assertEquals(6, wList.getMessageLevel());
	}

	@Test
	void aCallThePoolsCannotRunIsAFatalSDataDiagnosis() {
		CXSDataException wError = assertThrows(CXSDataException.class,
				() -> sCommSData.execRequest(new CSpmgCntList(), callContext("NOPOOL")));
		assertEquals(CDiagnosisDefs.ESDataErrorCode.ApplicationDiagnosis, wError.getListDiagnosis().get(0).getCode());
		assertEquals(CDiagnosisDefs.ESeverity.FATAL.toString(), wError.getListDiagnosis().get(0).getSeverity());
	}
}
