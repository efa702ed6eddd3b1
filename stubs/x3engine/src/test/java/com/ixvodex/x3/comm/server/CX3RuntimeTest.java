package com.ixvodex.x3.comm.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.CConnDeamon;
import com.ixvodex.x3.comm.protocol.CSegmentAction;
import com.ixvodex.x3.comm.protocol.CStructResu;
import com.ixvodex.x3.comm.server.ixvodex.CAckCallParameters;
import com.ixvodex.x3.comm.server.ixvodex.CIxvodexSessions;
import com.ixvodex.x3.comm.server.ixvodex.CRunnerAckCall;
import com.ixvodex.x3.comm.server.ixvodex.CRunnerAction;
import com.ixvodex.x3.comm.server.ixvodex.CSession;

import java.net.Socket;

import org.junit.jupiter.api.Test;

import standin.x3engine.CDeamonCaller;

/**
 * An engine-side session of the stand-in calls Java through the daemon listener.
 */
class CX3RuntimeTest {

	/** Session whose calls answer "target(values)" and change the first parameter to its length. */
	static class CEchoSession extends CSession {
		CEchoSession(ITracer aTracer, CIxvodexSessions aSessions, Socket aSocket, CConnDeamon aConn) {
			super(aTracer, aSessions, aSocket, aConn);
		}

		@Override
		public CRunnerAction newActionRunner(CSegmentAction aSegmentAction) throws Exception {
			if (!aSegmentAction.isActionCall()) {
				return super.newActionRunner(aSegmentAction);
			}
			return new CRunnerAckCall(pTracer, this) {
				@Override
				protected CStructResu executeCall(String aTarget, CAckCallParameters aParams) throws Exception {
					if (aTarget.startsWith("fail")) {
						throw new IllegalStateException("failed on purpose");
					}
					Object[] wValues = aParams.getParamsValues();
					aParams.get(0).setValue(String.valueOf(wValues[0]).length(), 0);
					return new CStructResu(pTracer, aTarget + "(" + wValues[0] + "," + wValues[1] + ")" + getSession().getLang());
				}
			};
		}
	}

	@Test
	void theEngineCallsJavaThroughTheSessionsOfTheDaemon() throws Exception {
		CX3Runtime wRuntime = new CX3Runtime(CTracerNull.getInstance());
		wRuntime.setAdxdPort(0);
		wRuntime.launchServices();
		wRuntime.getIxvodexService().setSessionFactory(CEchoSession::new);
		int wPort = wRuntime.getIxvodexService().getLocalPort();
		try (CDeamonCaller wEngine = new CDeamonCaller("127.0.0.1", wPort, "FRA", "17.0.0", "SEED", 5000)) {
			CSegmentAction wOk = wEngine.call("a.B:m", false, "hello", 3);
			CSegmentAction wFailed = wEngine.call("fail:m", false, "x", 1);

			assertTrue(wOk.isReplyOk(), wOk.getReplyMessage());
			assertEquals("a.B:m(hello,3)FRA", wOk.getField(3));
			wOk.seek(5);
			assertEquals(1, wOk.nextInt());
			wOk.seek(10);
			assertEquals("5", wOk.next());
			assertFalse(wFailed.isReplyOk());
			assertTrue(wFailed.getReplyMessage().contains("failed on purpose"));
			assertEquals(1, wRuntime.getIxvodexService().size());
		} finally {
			wRuntime.endServices();
		}
	}
}
