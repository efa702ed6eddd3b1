package com.ixvodex.x3.comm.client.ixvodex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.x3.comm.util.CCommException;
import com.zenvonor.x3.comm.protocol.client.IIxvodexClient;

import java.io.StringReader;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.InputSource;

import standin.x3engine.CX3EngineStandIn;

/**
 * An interactive session (the IDE's) with the stand-in X3 engine.
 */
class CIxvodexClientTest {

	@TempDir
	Path pDir;

	private static CIxvodexContext context(int aPort, String aFolder, String aLang) {
		CIxvodexContext wContext = new CIxvodexContext();
		wContext.setX3ServerHostname("127.0.0.1");
		wContext.setX3ServerPort(aPort);
		wContext.setX3Folder(aFolder);
		wContext.setX3UserId("JOHN");
		wContext.setX3Language(aLang);
		return wContext;
	}

	@Test
	void opensASessionAndCallsAFunction() throws Exception {
		CX3EngineStandIn wEngine = new CX3EngineStandIn(0, pDir.toFile(), "16r.300");
		new Thread(wEngine).start();
		CIxvodexClient wClient = new CIxvodexClient(CTracerNull.getInstance(), CIxvodexConfig.getDefaultConfig(CTracerNull.getInstance()),
				IIxvodexClient.ETypeClient.KILO);
		try {
			CIxvodexReply wOpen = wClient.connect(context(wEngine.getPort(), "SEED", "XXX"), new CIxvodexReply(null, 1));
			CIxvodexReply wCall = wClient.sendActionCallRemote(DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader("<func id=\"F\"><param typ=\"DCB\" nb=\"1\"><resu>1.25</resu></param>"
							+ "<param typ=\"LIB\" nb=\"1\"><resu>1</resu></param><param typ=\"STRU\" nb=\"0\"/></func>")))
					.getDocumentElement());

			assertTrue(wOpen.isOk());
			assertEquals("ENG", wOpen.getChangedIxvodexLang());
			assertEquals("16r.300", wOpen.getSessionSettingValue("technoVersion"));
			assertEquals("F/3/JOHN/XXX", wCall.getIxvodexSpgmResult().getResu().getValue());
			assertEquals(new BigDecimal("2.50"), wCall.getIxvodexSpgmResult().getTblParam().get(0).getObjectValue());
			assertEquals(0, wCall.getIxvodexSpgmResult().getTblParam().get(1).getObjectValue());
			assertEquals(null, wCall.getIxvodexSpgmResult().getTblParam().get(2).getObjectValue());
		} finally {
			wClient.deconnect();
			wEngine.close();
		}
	}

	@Test
	void aRefusedSessionGivesANotOkReply() throws Exception {
		CX3EngineStandIn wEngine = new CX3EngineStandIn(0, pDir.toFile(), "17.0.0");
		new Thread(wEngine).start();
		CIxvodexClient wClient = new CIxvodexClient(CTracerNull.getInstance(), new CIxvodexConfig(null), IIxvodexClient.ETypeClient.KILO);
		try {
			CIxvodexReply wReply = wClient.connect(context(wEngine.getPort(), "", "ENG"), new CIxvodexReply(null, 1));

			assertFalse(wReply.isOk());
			assertFalse(wClient.isServerConnected());
		} finally {
			wEngine.close();
		}
	}

	@Test
	void aServerThatDoesNotAnswerTimesOut() throws Exception {
		try (ServerSocket wSilent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			CIxvodexConfig wConfig = new CIxvodexConfig(null);
			wConfig.setTimeOutReply(300);
			CIxvodexClient wClient = new CIxvodexClient(CTracerNull.getInstance(), wConfig, IIxvodexClient.ETypeClient.KILO);

			CCommException wException = assertThrows(CCommException.class,
					() -> wClient.connect(context(wSilent.getLocalPort(), "SEED", "ENG"), new CIxvodexReply(null, 1)));

			assertEquals(CCommException.WHY_COMM, wException.getWhy());
			assertEquals(CCommException.CAUSE_TIMEOUT, wException.getCauseWhy());
			assertTrue(wClient.hasCloseException());
		}
	}
}
