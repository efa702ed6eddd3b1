package com.ixvodex.adminsrv.bridge.tester;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CAdminsrvBridgeTesterTest {

	/**
	 * The tracer that initTester opens gives its level, which "do" reads before it launches the
	 * admin server.
	 */
	@Test
	void theTracerOfTheTesterGivesItsLevel() throws Exception {
		CAdminsrvBridgeTester wTester = new CAdminsrvBridgeTester(new String[0]);
		wTester.initTester();
		try {
			assertTrue(wTester.getTracer().getLevel() > 0);
		} finally {
			// disposeTester is in finally so the tracer that initTester opened is closed even when
			// the assertion fails.
			wTester.disposeTester();
		}
	}
}
