package com.ixvodex.x3.comm.client.sadfsq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.x3.comm.client.adxwhat.CAdxwhatClient;
import com.ixvodex.x3.comm.client.adxwhat.CAdxwhatConfig;
import com.ixvodex.x3.comm.util.CCommReply;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.x3engine.CX3EngineStandIn;

/**
 * Files go to the stand-in X3 engine and come back through the file-transfer client.
 */
class CSadfsqClientTest {

	@TempDir
	Path pDir;

	private CX3EngineStandIn pEngine;
	private CSadfsqClient pClient;

	@BeforeEach
	void setUp() throws Exception {
		pEngine = new CX3EngineStandIn(0, pDir.toFile(), "17.0.0");
		Thread wThread = new Thread(pEngine);
		wThread.setDaemon(true);
		wThread.start();
		CSadfsqConfig wConfig = new CSadfsqConfig();
		wConfig.setHost("127.0.0.1");
		wConfig.setPort(pEngine.getPort());
		wConfig.setUnSecureConnexion();
		wConfig.setEmptyOsPass();
		pClient = new CSadfsqClient(CTracerNull.getInstance(), wConfig);
	}

	@AfterEach
	void tearDown() {
		pClient.deconnect();
		pEngine.close();
	}

	@Test
	void filesMakeTheRoundTrip() throws Exception {
		assertTrue(pClient.connect().isOk());
		CSadFsqFile wFile = new CSadFsqFile("SEED", "TRT", "MYPROG", "src");
		String wContent = "# été\nCall MYSUB\n";

		CCommReply wPut = pClient.askPutFile(wFile, wContent, "UTF-8");
		CCommReply wGet = pClient.askGetFile(wFile);
		CCommReply wSize = pClient.askGetSize("SEED", "TRT", "MYPROG", "src");
		CCommReply wByPath = pClient.askGetFile(new CSadFsqFile(wPut.getStrValue()));
		CCommReply wDel = pClient.askDelFile(wFile);
		CCommReply wGone = pClient.askGetFile(wFile);

		assertTrue(wPut.isOk(), wPut.getMessage());
		assertEquals(wContent, wGet.getStrValue("UTF-8"));
		assertEquals(String.valueOf(wContent.getBytes("UTF-8").length), wSize.getStrValue());
		assertEquals(wContent, wByPath.getStrValue("UTF-8"));
		assertTrue(wDel.isOk());
		assertFalse(wGone.isOk());
	}

	@Test
	void aPathOutsideTheServerRootIsRefused() throws Exception {
		pClient.connect();

		CCommReply wReply = pClient.askGetFile(new CSadFsqFile("/etc/passwd"));

		assertFalse(wReply.isOk());
	}

	@Test
	void anUnreachableServerGivesTheConnectionWhy() throws Exception {
		pEngine.close();

		CCommReply wReply = pClient.connect();
		CAdxwhatConfig wWhat = new CAdxwhatConfig();
		wWhat.setHost("127.0.0.1");
		wWhat.setPort(pEngine.getPort());

		assertFalse(wReply.isOk());
		assertEquals(2, wReply.getWhy());
		assertFalse(new CAdxwhatClient(wWhat).askAdxWhat("ADXDIR").isOk());
	}
}
