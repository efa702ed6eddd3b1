package com.zenvonor.x3.comm.x3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvonor.x3.runtime.bundle.main.CActivatorMain;
import com.zenvonor.x3.shared.bundles.EPoolEntriesState;
import com.zenvonor.x3.shared.bundles.services.IServiceCommX3;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.osgi.launch.EquinoxFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;

import standin.x3engine.CX3EngineStandIn;

/**
 * The CommX3 bundle, started in Equinox after the main bundle as in the runtime (boot delegation
 * to the class path, the X3 context given by the woven aspects), reads the pool configuration of
 * the install data folder and reports the state of the pool entries on the stand-in X3 engine.
 */
class CCommX3PoolStateTest {

	@TempDir
	static Path sDir;
	private static CX3EngineStandIn sEngine;
	private static Framework sFramework;
	private static IServiceCommX3 sCommX3;

	private static String entries(String aAlias, int aPort) {
		return "<entries id=\"" + aAlias + "\"><host>127.0.0.1</host><port>" + aPort + "</port><solution>SOL</solution>"
				+ "<folder>SEED</folder><userid>ADMIN</userid><password>pw</password><language>ENG</language>"
				+ "<nbentries>1</nbentries><replytimeout>5000</replytimeout><waittimeout>2000</waittimeout></entries>";
	}

	private static void write(Path aFile, String aText) throws Exception {
		Files.createDirectories(aFile.getParent());
		Files.write(aFile, aText.getBytes(StandardCharsets.UTF_8));
	}

	private static Bundle install(BundleContext aContext, Class<?> aActivator) throws Exception {
		File wLocation = new File(aActivator.getProtectionDomain().getCodeSource().getLocation().toURI());
		Bundle wBundle = aContext.installBundle("reference:" + wLocation.toURI());
		wBundle.start();
		return wBundle;
	}

	@BeforeAll
	static void startBundles() throws Exception {
		sEngine = new CX3EngineStandIn(0, sDir.resolve("x3root").toFile(), "17.0.0");
		Thread wThread = new Thread(sEngine);
		wThread.setDaemon(true);
		wThread.start();
		int wDeadPort;
		try (ServerSocket wFree = new ServerSocket(0)) {
			wDeadPort = wFree.getLocalPort();
		}
		Path wTools = sDir.resolve("TOOLS");
		Path wData = sDir.resolve("DATA");
		write(wTools.resolve("ADXADMIN/CONFIG/config.ini"), "all.host.language=ENG\nall.host.localhost=localhost\n"
				+ "runtime.service.console.level=INFO\nruntime.bundle_main.trace.on=off\n"
				+ "runtime.bundle_commx3.cbridgepool.server.logs=logs\n"
				+ "runtime.bundle_commx3.cbridgepool.server.pool=" + sDir.resolve("poollogs").toString().replace('\\', '/') + "\n");
		Files.createDirectories(wTools.resolve("originals/extends"));
		write(wData.resolve("pools/POOLT.xml"), "<pool id=\"POOLT\">" + entries("X3A", sEngine.getPort()) + "</pool>");
		write(wData.resolve("pools/POOLD.xml"), "<pool id=\"POOLD\">" + entries("X3D", wDeadPort) + "</pool>");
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
		install(wContext, CActivatorMain.class);
		Bundle wCommX3 = install(wContext, CActivatorCommX3.class);
		assertEquals(Bundle.ACTIVE, wCommX3.getState());
		ServiceReference<IServiceCommX3> wRef = wContext.getServiceReference(IServiceCommX3.class);
		assertNotNull(wRef, "CommX3 service not registered");
		sCommX3 = wContext.getService(wRef);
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
	void readsThePoolConfigurationAndReportsTheStateOfItsEntriesOnTheEngine() throws Exception {
		sCommX3.createNewPool("POOLT");

		assertEquals(List.of("X3A"), sCommX3.getPoolEntriesIds("POOLT"));
		assertNotEquals("STARTED", sCommX3.getPoolState("POOLT", "X3A"));

		String wReply = sCommX3.startPool("POOLT", "X3A");
		assertTrue(wReply.contains("status=\"OK\""), wReply);
		assertEquals("STARTED", sCommX3.getPoolState("POOLT", "X3A"));
		assertEquals(EPoolEntriesState.STARTED, sCommX3.getPoolEntriesState("POOLT", "X3A"));
		String wInfos = sCommX3.getPoolEntriesInfo("POOLT", "X3A");
		assertTrue(wInfos.contains("state=STARTED"), wInfos);
		assertTrue(wInfos.contains("server=127.0.0.1:" + sEngine.getPort()), wInfos);
	}

	@Test
	void entriesWhoseEngineDoesNotAnswerDoNotStart() throws Exception {
		sCommX3.createNewPool("POOLD");

		String wReply = sCommX3.startPool("POOLD", "X3D");
		assertTrue(wReply.contains("NOTOK"), wReply);
		assertNotEquals("STARTED", sCommX3.getPoolState("POOLD", "X3D"));
		assertEquals(0, sCommX3.getPoolNbEntries("POOLD", "X3D"));
	}

	@Test
	void anUnknownPoolHasNoState() {
		assertEquals(null, sCommX3.getPoolState("NOPOOL", "X3A"));
		assertEquals(null, sCommX3.getPoolEntriesIds("NOPOOL"));
	}
}
