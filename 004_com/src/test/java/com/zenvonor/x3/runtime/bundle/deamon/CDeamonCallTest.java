/*
 * Starts the runtime's service, gives it a daemon session factory and connects an engine client
 * (CDeamonCaller) to its local port. The client sends three call-Java requests: join on this
 * class, a method this class lacks, and Objects.requireNonNull with two strings. The test checks
 * each reply, the overload that gets chosen, and the INFO and ERROR lines that the session writes
 * to a log that only records into a list.
 */
package com.zenvonor.x3.runtime.bundle.deamon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.CSegmentAction;
import com.ixvodex.x3.comm.server.CX3Runtime;
import com.zenvonor.x3.shared.bundles.services.IServiceResources;
import com.zenvonor.x3.shared.weaving.context.CWovenFramework;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.x3engine.CDeamonCaller;

/**
 * The engine's "call Java" requests reach static methods through the daemon's sessions.
 */
class CDeamonCallTest {

	/** Called by the engine: "com.zenvonor.x3.runtime.bundle.deamon.CDeamonCallTest:join". */
	public static String join(String aLeft, String aRight) {
		// The engine gets the result as field 3 of the reply; join("abc", "def") gives "abc-def".
		return aLeft + "-" + aRight;
	}

	@Test
	void theEngineCallsAStaticMethodAndAnUnknownOneGetsTheDaemonError(@TempDir Path aDataDir) throws Exception {
		ITracer wTracer = CTracerNull.getInstance();
		// The framework must exist before the services are built, because their woven construction
		// registers them in its context, as the assertion below checks.
		CWovenFramework wFramework = CWovenFramework.handedOver(aDataDir.resolve("osgi"));
		// woven creation: the context aspect runs initService and registers each service
		CServiceResourcesImpl wResources = new CServiceResourcesImpl(aDataDir.toString());
		CServiceClassLoaderImpl wClassLoader = new CServiceClassLoaderImpl(wTracer, aDataDir.toString());
		assertNotNull(wFramework.getContext().getServiceReference(IServiceResources.class), "resources service not registered");
		// The log is written on the session side while the test thread reads it, so the list must
		// allow concurrent access.
		List<String> wActivity = new CopyOnWriteArrayList<>();
		IServiceLogActivity wLog = new IServiceLogActivity() {
			public void logInfo(Object aSource, String aFormat, String aParamsValues) { wActivity.add("INFO " + aParamsValues); }
			public void logError(Object aSource, String aFormat, String aParamsValues) { wActivity.add("ERROR " + aParamsValues); }
			public void logWarn(Object aSource, String aFormat, String aParamsValues) { wActivity.add("WARN " + aParamsValues); }
		};
		CX3Runtime wRuntime = new CX3Runtime(wTracer);
		wRuntime.setAdxdPort(0);
		wRuntime.launchServices();
		// The factory is set after launchServices and before the engine connects, so the engine's
		// session gets these resources, this class loader and this log.
		wRuntime.getIxvodexService().setSessionFactory(new CDeamonSessionFactory(wTracer, "1.0", null, wResources, wClassLoader, wLog));
		String wClass = CDeamonCallTest.class.getName();
		// try-with-resources closes the engine connection before the finally block ends the
		// services.
		try (CDeamonCaller wEngine = new CDeamonCaller("127.0.0.1", wRuntime.getIxvodexService().getLocalPort(), "ENG", "17.0.0", "SEED", 10000)) {
			CSegmentAction wOk = wEngine.call(wClass + ":join", false, "abc", "def");
			CSegmentAction wUnknown = wEngine.call(wClass + ":noSuchMethod", false, "abc");
			// requireNonNull(Object, String), not its (Object, Supplier) overload
			CSegmentAction wOverload = wEngine.call("java.util.Objects:requireNonNull", false, "abc", "def");

			// The checks come after all three calls, so an early failure does not stop the later
			// requests, and the reply message serves as the failure text.
			assertTrue(wOk.isReplyOk(), wOk.getReplyMessage());
			assertEquals("abc-def", wOk.getField(3));
			assertTrue(wOverload.isReplyOk(), wOverload.getReplyMessage());
			assertFalse(wUnknown.isReplyOk());
			assertTrue(wUnknown.getReplyMessage().contains("No public method [noSuchMethod]"), wUnknown.getReplyMessage());
			// Entries follow call order: first the join, then the failed lookup. Any entry from
			// the overload call is not checked.
			assertTrue(wActivity.get(0).startsWith("INFO " + wClass + ":join;"), wActivity.get(0));
			assertTrue(wActivity.get(1).startsWith("ERROR " + wClass + ":noSuchMethod;"), wActivity.get(1));
		} finally {
			// Releases the listening service, then the framework, even when an assertion fails.
			wRuntime.endServices();
			wFramework.close();
		}
	}
}
