/*
 * Tests the SDK pool service on its own, without a framework. A context handed over directly has
 * its CommX3 service replaced by a proxy that returns canned pool replies by pool id and records
 * the call information it receives. The test checks three things: an OK reply is converted field
 * by field, the call's user, sub-program and alias come through, and a NOT OK reply turns into an
 * exception carrying its message.
 */
package com.zenvonor.x3.bridge.bundle.sdk.services.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.x3.comm.client.ixvodex.pool.CIxvodexPoolReply;
import com.ixvodex.x3.comm.client.ixvodex.pool.ICallRemoteInfos;
import com.zenvonor.x3.bridge.sdk.pool.EX3PoolEntriesState;
import com.zenvonor.x3.bridge.sdk.pool.IX3CallInformations;
import com.zenvonor.x3.bridge.sdk.pool.X3PoolReply;
import com.zenvonor.x3.shared.bundles.EPoolEntriesState;
import com.zenvonor.x3.shared.bundles.context.CCommContext;
import com.zenvonor.x3.shared.bundles.context.ICommContext;
import com.zenvonor.x3.shared.bundles.services.IServiceCommX3;
import com.zenvonor.x3.shared.weaving.context.CWovenFramework;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The SDK pool service hands the SDK client's call to the pools of the runtime and converts back
 * their reply and entries state; a reply with an error message becomes an exception.
 */
class CRemoteServicePoolTest {

	/** Replies of the pools of the runtime, by pool id; what the pool service was asked. */
	static final Map<String, CIxvodexPoolReply> sReplies = new HashMap<>();
	/**
	 * Holds the converted call information from the latest execPoolRequest, so the test can check
	 * what the service passed on.
	 */
	static ICallRemoteInfos sAsked;

	/** The context the context aspect supplies in the runtime: the pools and the tracer. */
	@BeforeAll
	static void wovenContext() {
		ClassLoader wLoader = CRemoteServicePoolTest.class.getClassLoader();
		// Builds the context the aspect would supply in the runtime, with no OSGi framework; its
		// fields are then filled by hand.
		CCommContext wContext = (CCommContext) CWovenFramework.handOverNoFramework(ICommContext.class, wLoader);
		// Only the three-argument execPoolRequest is recorded and answered, from sReplies keyed by
		// pool id; getPoolEntriesState always answers STARTED; every other method returns null.
		wContext.pCommX3 = CWovenFramework.proxy(IServiceCommX3.class, (p, m, a) -> {
			if ("execPoolRequest".equals(m.getName()) && a.length == 3) {
				sAsked = (ICallRemoteInfos) a[1];
				return sReplies.get(a[0]);
			}
			return "getPoolEntriesState".equals(m.getName()) ? EPoolEntriesState.STARTED : null;
		});
		// A null tracer, so service code that logs has a target.
		wContext.pTrace = CWovenFramework.nullTrace();
	}

	/**
	 * Each fixed value differs from the others, so a field swapped during conversion would show up
	 * in the assertions.
	 */
	private static IX3CallInformations call(String aUser) {
		return new IX3CallInformations() {
			public String getCodeUser() { return aUser; }
			public String getLang() { return "ENG"; }
			public String getPass() { return "pw"; }
			public String getPoolAlias() { return "X3A"; }
			public String getId() { return "12"; }
			public String getSpgmId() { return "MYSPGM"; }
		};
	}

	@Test
	void convertsTheCallTheReplyAndTheStateAndRaisesThePoolError() throws Exception {
		// The OK reply carries distinctive numbers, 35 for duration and 2 for cycles, that must
		// survive the conversion into X3PoolReply.
		CIxvodexPoolReply wOk = new CIxvodexPoolReply(CTracerNull.getInstance());
		wOk.setPoolExecDuration(35);
		wOk.setNbDistributionCycle(2);
		CIxvodexPoolReply wKo = new CIxvodexPoolReply(CTracerNull.getInstance());
		// Marks the reply NOT OK with a message; the service must raise that message instead of
		// returning a reply.
		wKo.setStatusNOTOK("no free entries");
		sReplies.put("OK", wOk);
		sReplies.put("KO", wKo);
		CRemoteServicePool wService = new CRemoteServicePool();

		// The Element argument is null here, and the call still succeeds.
		X3PoolReply wReply = wService.execPoolRequest("OK", call("JOHN"), null);
		assertEquals(35, wReply.getPoolExecDuration());
		assertEquals(2, wReply.getNbDistributionCycle());
		// These read the recorded ICallRemoteInfos, showing that user, sub-program id and alias
		// were carried from the SDK call information.
		assertEquals("JOHN", sAsked.getCodeUser());
		assertEquals("MYSPGM", sAsked.getSpgmId());
		assertEquals("X3A", sAsked.getPoolAlias());

		// Calls the KO pool and checks that the exception carries the reply's message unchanged.
		Exception wError = assertThrows(Exception.class, () -> wService.execPoolRequest("KO", call("JOHN"), null));
		assertEquals("no free entries", wError.getMessage());
		// The proxy answers STARTED for the runtime enum, so this checks its mapping to the SDK
		// enum.
		assertEquals(EX3PoolEntriesState.STARTED, wService.getPoolEntriesSimpleState("OK", "X3A"));
	}
}
