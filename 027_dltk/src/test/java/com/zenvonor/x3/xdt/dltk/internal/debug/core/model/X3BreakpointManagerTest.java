/*
 * Checks that the breakpoint manager sends a conditional breakpoint to the engine peer with its
 * condition, and that it stores the id the engine returns. The session comes from a DBGP server on
 * a free port. The breakpoint is a dynamic proxy, and the server and peer are closed whatever the
 * outcome.
 */
package com.zenvonor.x3.xdt.dltk.internal.debug.core.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvonor.x3.xdt.dltk.debug.core.model.IX3ConditionalBreakpoint;
import com.zenvonor.x3.xdt.dltk.internal.debug.commands.X3DbgpEnginePeer;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.dltk.dbgp.DbgpServer;
import org.eclipse.dltk.dbgp.IDbgpSession;
import org.junit.jupiter.api.Test;

/** A conditional X3 breakpoint goes to the engine with its condition, and keeps the engine's id. */
public class X3BreakpointManagerTest {

	@Test
	void conditionalBreakpointIsSentWithItsCondition() throws Exception {
		DbgpServer server = new DbgpServer(0);
		CompletableFuture<IDbgpSession> accepted = new CompletableFuture<IDbgpSession>();
		server.setAcceptor((s, monitor) -> accepted.complete(s));
		server.start();
		X3DbgpEnginePeer engine = new X3DbgpEnginePeer(server.getPort());
		try {
			IDbgpSession session = accepted.get(10, TimeUnit.SECONDS);
			Map<String, Object> ids = new HashMap<String, Object>();
			// The proxy answers only the calls the manager is expected to make; any other method
			// throws, so an unexpected call fails the test.
			IX3ConditionalBreakpoint breakpoint = (IX3ConditionalBreakpoint) Proxy.newProxyInstance(
					getClass().getClassLoader(), new Class<?>[] { IX3ConditionalBreakpoint.class }, (p, m, a) -> {
						switch (m.getName()) {
						case "isEnabled":
						case "getExpressionState":
							return true;
						case "getExpression":
							// The expression has a space and quotes, so it cannot be sent as a
							// plain argument; the peer base64-decodes whatever follows "--".
							return "[F:ITM]ITMREF = \"A 1\"";
						case "setId":
							// The id is the second argument of setId; it is kept in the map so the
							// test can read it.
							ids.put("id", a[1]);
							return null;
						default:
							throw new UnsupportedOperationException(m.getName());
						}
					});

			new X3BreakpointManager(null, null).addBreakpoint(session, breakpoint);

			String line = engine.commands.get(0);
			// The line prefix shows transaction id 1, the conditional type and the enabled state,
			// with the encoded condition after the separator.
			assertTrue(line.startsWith("breakpoint_set -i 1 -t conditional -s enabled -- "), line);
			assertEquals("[F:ITM]ITMREF = \"A 1\"", engine.breakpoints.get("1"));
			// The peer numbers breakpoints from its map size, so the first one gets id "1" and the
			// manager passes it back through setId.
			assertEquals("1", ids.get("id"));
			session.requestTermination();
		} finally {
			engine.close();
			server.stop();
		}
	}
}
