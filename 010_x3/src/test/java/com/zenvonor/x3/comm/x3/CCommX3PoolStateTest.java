/*
 * Starts the CommX3 bundle in an OSGi framework after the main bundle, with pool files written
 * into the install data folder, then checks pool state through the IServiceCommX3 service. The X3
 * engine is run locally and listens on its own port. POOLT points at that engine, while POOLD and
 * POOLU point at free ports where nothing answers. The framework, engine and service are static
 * and shared by all tests, so each test works on its own pool and does not depend on what another
 * test did.
 */
package com.zenvonor.x3.comm.x3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvodex.util.xml.CLDomDocument;
import com.ixvodex.util.xml.CLDomParser;
import com.zenvonor.x3.runtime.bundle.main.CActivatorMain;
import com.zenvonor.x3.shared.bundles.EPoolEntriesState;
import com.zenvonor.x3.shared.bundles.services.IServiceCommX3;
import com.zenvonor.x3.shared.weaving.context.CWovenFramework;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;

import standin.x3engine.CX3EngineStandIn;

/**
 * The CommX3 bundle, started in Equinox after the main bundle as in the runtime (boot delegation
 * to the class path, the X3 context given by the woven aspects), reads the pool configuration of
 * the install data folder and reports the state of the pool entries on the stand-in X3 engine.
 */
class CCommX3PoolStateTest {

	/**
	 * Static, so JUnit makes one temporary folder for the whole class and deletes it after the
	 * last test.
	 */
	@TempDir
	static Path sDir;
	private static CX3EngineStandIn sEngine;
	private static CWovenFramework sFramework;
	private static IServiceCommX3 sCommX3;

	@BeforeAll
	static void startBundles() throws Exception {
		// The engine's port, read back with getPort, is the port written into POOLT.xml and
		// expected in the entry info.
		sEngine = CWovenFramework.daemon(new CX3EngineStandIn(0, sDir.resolve("x3root").toFile(), "17.0.0"));
		// The pool log path has its backslashes turned into slashes so that a Windows path keeps
		// its separators in the key=value configuration text.
		CWovenFramework.installFolders(sDir, "runtime.bundle_commx3.cbridgepool.server.logs=logs\n"
				+ "runtime.bundle_commx3.cbridgepool.server.pool=" + sDir.resolve("poollogs").toString().replace('\\', '/') + "\n");
		CWovenFramework.write(sDir.resolve("DATA/pools/POOLT.xml"), CWovenFramework.pool("POOLT", "X3A", sEngine.getPort()));
		// freePort gives a port that nothing listens on, so entry X3D has no engine to answer it.
		CWovenFramework.write(sDir.resolve("DATA/pools/POOLD.xml"), CWovenFramework.pool("POOLD", "X3D", CWovenFramework.freePort()));
		CWovenFramework.write(sDir.resolve("DATA/pools/POOLU.xml"), CWovenFramework.pool("POOLU", "X3U", CWovenFramework.freePort()));

		sFramework = new CWovenFramework(sDir.resolve("osgi"), true);
		// The main bundle must be started first, as in the runtime, before the CommX3 activator
		// runs.
		sFramework.start(CActivatorMain.class);
		assertEquals(Bundle.ACTIVE, sFramework.start(CActivatorCommX3.class).getState());
		// Checked before getService, so a missing registration fails with this message.
		assertNotNull(sFramework.getContext().getServiceReference(IServiceCommX3.class), "CommX3 service not registered");
		sCommX3 = sFramework.getService(IServiceCommX3.class);
	}

	@AfterAll
	static void stopBundles() throws Exception {
		// The engine's close is passed as a callback so that both the framework and the engine are
		// shut down.
		CWovenFramework.closeAll(sFramework, sEngine::close);
	}

	@Test
	void readsThePoolConfigurationAndReportsTheStateOfItsEntriesOnTheEngine() throws Exception {
		// Loads POOLT from its file in DATA/pools before any query on it.
		sCommX3.createNewPool("POOLT");

		assertEquals(List.of("X3A"), sCommX3.getPoolEntriesIds("POOLT"));
		// Only checks that the state is not STARTED, because the entry has not been started yet.
		assertNotEquals("STARTED", sCommX3.getPoolState("POOLT", "X3A"));

		String wReply = sCommX3.startPool("POOLT", "X3A");
		// The quotes matter: "NOTOK" also contains OK, so only status="OK" tells success apart
		// from a failed start.
		assertTrue(wReply.contains("status=\"OK\""), wReply);
		assertEquals("STARTED", sCommX3.getPoolState("POOLT", "X3A"));
		assertEquals(EPoolEntriesState.STARTED, sCommX3.getPoolEntriesState("POOLT", "X3A"));
		String wInfos = sCommX3.getPoolEntriesInfo("POOLT", "X3A");
		assertTrue(wInfos.contains("state=STARTED"), wInfos);
		// The server part must match the port POOLT.xml was written with.
		assertTrue(wInfos.contains("server=127.0.0.1:" + sEngine.getPort()), wInfos);
	}

	@Test
	void entriesWhoseEngineDoesNotAnswerDoNotStart() throws Exception {
		sCommX3.createNewPool("POOLD");

		String wReply = sCommX3.startPool("POOLD", "X3D");
		// A refused connection must produce a NOTOK reply and not an exception.
		assertTrue(wReply.contains("NOTOK"), wReply);
		assertNotEquals("STARTED", sCommX3.getPoolState("POOLD", "X3D"));
		// No connection is counted for an entry that failed to start.
		assertEquals(0, sCommX3.getPoolNbEntries("POOLD", "X3D"));
	}

	@Test
	void anUnknownPoolHasNoState() {
		// An unknown pool answers null, not an exception, for both the state and the entry list.
		assertEquals(null, sCommX3.getPoolState("NOPOOL", "X3A"));
		assertEquals(null, sCommX3.getPoolEntriesIds("NOPOOL"));
	}

	/** new definitions of a pool, one of an entries whose alias is not valid: the update fails */
	@Test
	void anUpdateThatCannotSetADefinitionFails() throws Exception {
		sCommX3.createNewPool("POOLU");
		CLDomDocument wDefs = new CLDomParser().parse(CWovenFramework.pool("POOLU", "X3.U", CWovenFramework.freePort()));

		// Any exception type is accepted, but its message must name the rejected alias.
		Exception wError = assertThrows(Exception.class, () -> sCommX3.updatePoolEntries("POOLU", wDefs));
		assertTrue(wError.getMessage().contains("X3.U"), wError.getMessage());
	}
}
