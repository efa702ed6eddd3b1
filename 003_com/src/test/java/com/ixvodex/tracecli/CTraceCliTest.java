package com.ixvodex.tracecli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvodex.trace.CTraceMergerFile;
import com.ixvodex.trace.CTraceSrvMain;
import com.ixvodex.trace.ITraceSrvHost;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CTraceCliTest {

	private static String buildServerConfig(Path aTracesDir) {
		// With model $FILEID$.log, channel TEST writes through file REC to <aDir>/REC.log, the
		// file read later in the test.
		return "<TS:CONFIG><TS:SERVER ID=\"TS\"><TS:SAVED>yes</TS:SAVED><TS:PATH>" + aTracesDir
				+ "</TS:PATH><TS:MODEL>$FILEID$.log</TS:MODEL><TS:SEPARATOR>_</TS:SEPARATOR></TS:SERVER>"
				+ "<TS:FILE ID=\"REC\"><TS:SAVED>yes</TS:SAVED><TS:MULTIPLE>no</TS:MULTIPLE></TS:FILE>"
				+ "<TS:CLIENT ID=\"\" /><TS:CHANEL ID=\"TEST\"><TS:HIDDEN>yes</TS:HIDDEN><TS:FILEID>REC</TS:FILEID></TS:CHANEL>"
				+ "</TS:CONFIG>";
	}

	private static int findFreePort() throws Exception {
		// Port 0 lets the system pick a free port; the socket is closed so the trace server can
		// bind that port.
		try (ServerSocket wSocket = new ServerSocket(0)) {
			return wSocket.getLocalPort();
		}
	}

	/**
	 * A trace client opens a channel on the trace server, traces a line holding the separator of
	 * the protocol and a new line, and closes: the server records the line, whole, in its file.
	 */
	@Test
	void linesOfTheClientArriveAtTheTraceServer(@TempDir Path aDir) throws Exception {
		ITraceSrvHost wHost = new ITraceSrvHost() {
			@Override
			public void listenOpenMergerFile(CTraceMergerFile aMerger, boolean aOpenClose) {
			}

			@Override
			public void stopService() {
			}
		};
		CTraceSrvMain wServer = new CTraceSrvMain(null, wHost, "JUNIT", null, null, buildServerConfig(aDir));
		int wPort = findFreePort();
		assertTrue(wServer.open(wPort));
		try {
			CTraceCli wCli = new CTraceCli("JUNIT", true, "127.0.0.1", wPort);
			// Channel level 5: the level-1 trace passes and the level-9 trace is dropped.
			CTraceCliChanel wChanel = wCli.newChanel(true, "TEST", 5);
			assertTrue(wChanel.isTraceCallsOn());
			wChanel.trace(this, 1, "first|part\nsecond line");
			wChanel.trace(this, 9, "filtered out by the level of the channel");
			wCli.destroyAllChanels();

			File wRecord = new File(aDir.toFile(), "REC.log");
			String wContent = "";
			// The server writes CLOSE once the channel is destroyed; the loop waits up to 100 × 50
			// ms = 5 s for it.
			for (int wI = 0; wI < 100 && !wContent.contains("CLOSE"); wI++) {
				Thread.sleep(50);
				wContent = wRecord.exists() ? new String(Files.readAllBytes(wRecord.toPath())) : "";
			}
			assertTrue(wContent.contains("CL_Name:[JUNIT]"), wContent);
			// The protocol separator and the new line arrive replaced: "first|part\nsecond line"
			// is recorded as "first¦part¤second line".
			assertTrue(wContent.contains("first\u00a6part\u00a4second line"), wContent);
			assertTrue(wContent.contains(".CTraceCliTest_"), wContent);
			assertFalse(wContent.contains("filtered out"), wContent);
		} finally {
			wServer.end();
		}
	}

	/**
	 * A trace line reads ".method\t Id=[value]..."; a buffer given back to the tracer is empty when
	 * it is lent again.
	 */
	@Test
	void traceBufferBuildsDescriptionsAndIsEmptiedWhenPushed() {
		ITracer wTracer = new CTracerConsole();
		CTraceBuffer wTB = wTracer.popTraceBuffer();
		wTB.appendMethodName("open");
		wTB.appendDescr("Port", 1815);
		wTB.appendDescr("Hosts", new String[] { "a", "b" });
		wTB.appendDescr("On", true);
		assertEquals(".open\t Port=[1815] Hosts=[a][b] On=[true]", wTB.toString());
		wTB.insertMethodName("run");
		assertTrue(wTB.toString().startsWith(".run\t.open\t"));
		wTracer.pushTraceBuffer(wTB);
		assertEquals(0, wTB.length());
		assertEquals("", wTracer.popTraceBuffer().toString());
	}

	/**
	 * Levels: 1 calls, 5 parameters, 9 debug, 10 buffers; a tracer keeps the levels lower than or
	 * equal to its own; the null tracer keeps none but still lends buffers; a client without
	 * server nor local file traces nothing.
	 */
	@Test
	void levelFilters() throws Exception {
		// Nothing listens on the free port, so only the local trace file can turn tracing on; the
		// channel takes the client level 5.
		CTraceCli wCli = new CTraceCli("OFFLINE", true, "127.0.0.1", findFreePort(), 5);
		wCli.setLocalTraceFileOn(true);
		CTraceCliChanel wChanel = wCli.getChanel("OFFLINE");
		assertTrue(wChanel.isTraceParametersOn());
		assertFalse(wChanel.isTraceDebugOn());
		assertTrue(wCli.isTraceCallsOn());
		wCli.setLocalTraceFileOn(false);
		assertFalse(wChanel.isTraceCallsOn());

		ITracer wNull = CTracerNull.getInstance();
		// The null tracer refuses even level 0.
		assertFalse(wNull.traceLevelFilter(0));
		assertEquals(" a=[b]", wNull.popTraceBuffer().appendDescr("a", "b").toString());
	}
}
