/*
 * Drives the NTLM valve and the lifecycle listener through real HTTP requests and through server
 * start and stop. Each test starts a fresh server on a free port, whose only servlet echoes the
 * user name and domain attributes the valve sets, and stops it afterwards. A handler on the
 * Catalina startup logger gathers the listener's messages for the last test. The NTLM tests walk
 * the exchange in three requests: no header, then a Type 1 message, then a Type 3 answer to the
 * server's Type 2 challenge.
 */
package com.zenvonor.x3.shared.tomcat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvonor.x3.shared.tomcat.valve.ntlm.CNtlmSsoValve;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jcifs.ntlmssp.Type1Message;
import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;

import org.apache.catalina.Context;
import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.Response;
import org.apache.catalina.startup.Tomcat;
import org.apache.catalina.valves.ValveBase;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The host's part, played by an embedded Tomcat: the NTLM valve in the context's pipeline and the
 * lifecycle listener on the server.
 */
class CTomcatHostTest {

	@TempDir
	Path pBase;

	private Tomcat pTomcat;
	/**
	 * Messages gathered by the handler; JUnit gives each test a new instance, so the list starts
	 * empty.
	 */
	private final List<String> pLog = new ArrayList<>();
	private final Handler pHandler = new Handler() {
		@Override
		public void publish(LogRecord aRecord) {
			pLog.add(aRecord.getMessage());
		}

		@Override
		public void flush() {
		}

		@Override
		public void close() {
		}
	};

	@BeforeEach
	void start() throws Exception {
		// the listener works in the install folders that the X3 web server's JVM names
		System.setProperty("ixvodex.x3web.install.approot", pBase.toString());
		System.setProperty("ixvodex.x3web.install.progroot", pBase.toString());
		// The handler goes on before start so the message of the start event is caught.
		Logger.getLogger("org.apache.catalina.startup.Catalina").addHandler(pHandler);
		pTomcat = new Tomcat();
		pTomcat.setBaseDir(pBase.toString());
		// Port 0 lets the connector take a free port, which each test reads back through
		// getLocalPort.
		pTomcat.setPort(0);
		pTomcat.getServer().addLifecycleListener(new CX3WebLifecycleListener());
		Context wContext = pTomcat.addContext("", pBase.toString());
		Tomcat.addServlet(wContext, "who", new HttpServlet() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void doGet(HttpServletRequest aReq, HttpServletResponse aResp) throws IOException {
				aResp.getWriter().print(aReq.getAttribute("userName") + "@" + aReq.getAttribute("domain"));
			}
		});
		wContext.addServletMapping("/*", "who");
		// The valve sits in the context pipeline ahead of the servlet.
		wContext.getPipeline().addValve(new CNtlmSsoValve());
		pTomcat.start();
	}

	@AfterEach
	void stop() throws Exception {
		pTomcat.stop();
		pTomcat.destroy();
		// The logger is global, so the handler is removed to keep tests from seeing each other's
		// messages.
		Logger.getLogger("org.apache.catalina.startup.Catalina").removeHandler(pHandler);
	}

	@Test
	void theValveChallengesAType1AndReadsTheUserOfAType3() throws Exception {
		String wUrl = "http://127.0.0.1:" + pTomcat.getConnector().getLocalPort() + "/app";
		try (CloseableHttpClient wClient = HttpClients.createDefault()) {
			String[] wFirst = send(wClient, wUrl, null);
			assertEquals("401", wFirst[0]);
			assertEquals("NTLM", wFirst[1]);

			String[] wSecond = send(wClient, wUrl, new Type1Message().toByteArray());
			assertEquals("401", wSecond[0]);
			// The challenge header reads NTLM, a space and the base64 Type 2 message, so five
			// characters are cut before decoding.
			Type2Message wType2 = new Type2Message(Base64.getDecoder().decode(wSecond[1].substring(5)));

			// The Type 3 answer is built from that challenge with password, domain, user and
			// workstation, and no extra flags.
			Type3Message wType3 = new Type3Message(wType2, "secret", "ACME", "jdoe", "WS1", 0);
			String[] wThird = send(wClient, wUrl, wType3.toByteArray());
			assertEquals("200", wThird[0]);
			// The body is the user and domain that the valve put on the request.
			assertEquals("jdoe@ACME", wThird[2]);
		}
	}

	@Test
	void aRequestThatFailsAfterTheValveIsHandledOnce() throws Exception {
		AtomicInteger wCalls = new AtomicInteger();
		((Context) pTomcat.getHost().findChild("")).getPipeline().addValve(new ValveBase() {
			@Override
			public void invoke(Request aRequest, Response aResponse) {
				wCalls.incrementAndGet();
				throw new IllegalStateException("failed downstream");
			}
		});
		String wUrl = "http://127.0.0.1:" + pTomcat.getConnector().getLocalPort() + "/app";
		try (CloseableHttpClient wClient = HttpClients.createDefault()) {
			send(wClient, wUrl, null);
			String[] wSecond = send(wClient, wUrl, new Type1Message().toByteArray());
			Type2Message wType2 = new Type2Message(Base64.getDecoder().decode(wSecond[1].substring(5)));
			assertEquals("500", send(wClient, wUrl, new Type3Message(wType2, "secret", "ACME", "jdoe", "WS1", 0).toByteArray())[0]);
		}
		// A single call shows that the failed request was not passed down the pipeline a second
		// time.
		assertEquals(1, wCalls.get());
	}

	@Test
	void theListenerLogsTheServersStartAndStop() throws Exception {
		// Stopping inside the test makes the stop events happen before the log is read.
		pTomcat.stop();
		String wAll = String.join("\n", pLog);
		assertTrue(wAll.contains("event_type=[AFTER_START]"), wAll);
		assertTrue(wAll.contains("event_type=[AFTER_STOP]"), wAll);
	}

	/** status, WWW-Authenticate header, body */
	private static String[] send(CloseableHttpClient aClient, String aUrl, byte[] aNtlm) throws IOException {
		HttpGet wGet = new HttpGet(aUrl);
		wGet.setHeader("Referer", "http://host/directconnect");
		if (aNtlm != null) wGet.setHeader("Authorization", "NTLM " + Base64.getEncoder().encodeToString(aNtlm));
		HttpResponse wResp = aClient.execute(wGet);
		// A 200 answer may carry no challenge header, so the value is then null.
		String wAuth = wResp.getFirstHeader("WWW-Authenticate") == null ? null : wResp.getFirstHeader("WWW-Authenticate").getValue();
		return new String[] { String.valueOf(wResp.getStatusLine().getStatusCode()), wAuth, EntityUtils.toString(wResp.getEntity()) };
	}
}
