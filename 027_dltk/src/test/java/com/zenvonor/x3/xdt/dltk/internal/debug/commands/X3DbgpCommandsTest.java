/*
 * Runs X3 DBGp commands over a real socket. Each test starts the IDE's DBGP server on a free port
 * and connects a scripted engine peer to it. The test then waits for the accepted session and
 * drives the shared command manager, or a source cache, against that session. It then checks both
 * the command lines the peer recorded and the XML the peer returned.
 */
package com.zenvonor.x3.xdt.dltk.internal.debug.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvonor.x3.xdt.dltk.internal.debug.X3SourceCache;

import java.net.URI;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.dltk.dbgp.DbgpServer;
import org.eclipse.dltk.dbgp.IDbgpSession;
import org.eclipse.dltk.internal.debug.core.model.ScriptDebugTarget;
import org.eclipse.dltk.internal.debug.core.model.ScriptStackFrame;
import org.eclipse.dltk.internal.debug.core.model.ScriptThread;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** X3 DBGp commands against an engine peer connected to the IDE's DBGP server on a free port. */
public class X3DbgpCommandsTest {

	private DbgpServer server;
	private X3DbgpEnginePeer engine;
	private IDbgpSession session;

	@BeforeEach
	void connect() throws Exception {
		// Port 0 lets the system pick a free port, read back through getPort.
		server = new DbgpServer(0);
		CompletableFuture<IDbgpSession> accepted = new CompletableFuture<IDbgpSession>();
		// The acceptor hands the session to the test thread through the future.
		server.setAcceptor((s, monitor) -> accepted.complete(s));
		server.start();
		engine = new X3DbgpEnginePeer(server.getPort());
		// The peer keeps its tables in insertion order, so ITM is item 0 and BPC is item 1 of the
		// reply.
		engine.tables.put("ITM", "ITMMASTER");
		engine.tables.put("BPC", "BPCUSTOMER");
		// Blocks until the server has accepted the peer's init packet, for at most 10 seconds.
		session = accepted.get(10, TimeUnit.SECONDS);
	}

	@AfterEach
	void close() throws Exception {
		// The manager is a shared default, so commands it holds for this session are dropped
		// before the next test makes a new session.
		X3DbgpCommandManager.getDefault().removeCommands();
		session.requestTermination();
		engine.close();
		server.stop();
	}

	@Test
	void tablesCommandSendsItsRequestAndReturnsTheEnginesTables() throws Exception {
		X3DbgpBaseCommands command = X3DbgpCommandManager.getDefault().getCommand(session, "table");

		Element response = command.getElements();

		// The first command of the session gets transaction id 1.
		assertEquals("xcmd_x3_tables_get -i 1", engine.commands.get(0));
		NodeList tables = response.getElementsByTagName("table");
		assertEquals(2, tables.getLength());
		assertEquals("BPC", ((Element) tables.item(1)).getAttribute("abbreviation"));
		// The peer derives the file name from the table name, lowercased with .dat added.
		assertEquals("bpcustomer.dat", ((Element) tables.item(1)).getAttribute("file"));
	}

	@Test
	void sourceCacheKeepsEachFramesLineOnItsLine() throws Exception {
		engine.source = new String[] { "Local Integer I", "I = 1", "End" };
		// Gives the debug model a DebugPlugin instance outside a running platform.
		new DebugPlugin();
		ScriptThread thread = new ScriptThread(new ScriptDebugTarget("x3", null, "s1", null, null), session);
		X3SourceCache cache = new X3SourceCache(thread);
		ScriptStackFrame frame = null;
		for (int line : new int[] { 1, 3 }) {
			frame = new ScriptStackFrame(thread, 0, "ZTEST", URI.create("x3://127.0.0.1:1801/SEED/ZTEST.src"), line);
			cache.updateSource(frame, null);
		}

		assertEquals("Local Integer I\n\nEnd", cache.getSource(frame).trim());
	}

	@Test
	void unknownElementTypeHasNoCommand() {
		// The lookup is case-sensitive: "Table" is not "table", so no command exists and nothing
		// is sent.
		assertNull(X3DbgpCommandManager.getDefault().getCommand(session, "Table"));
		assertTrue(engine.commands.isEmpty());
	}
}
