package com.ixvodex.x3.comm.client.ixvodex.pool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexSpgmResult;
import com.ixvodex.x3.comm.util.CCommException;

import java.io.File;
import java.io.StringReader;
import java.net.ServerSocket;
import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import standin.x3engine.CX3EngineStandIn;

/**
 * A pool runs sub-program calls on the stand-in X3 engine.
 */
class CIxvodexPoolTest {

	/** Who calls: user, password, language, entries alias, sub-program. */
	private static ICallRemoteInfos infos(String aAlias, String aUser, String aSpgm) {
		return new ICallRemoteInfos() {
			public String getCodeUser() {
				return aUser;
			}

			public String getId() {
				return "7";
			}

			public String getLang() {
				return "FRA";
			}

			public String getPass() {
				return "secret";
			}

			public String getPoolAlias() {
				return aAlias;
			}

			public String getPoolId() {
				return null;
			}

			public String getSpgmId() {
				return aSpgm;
			}
		};
	}

	private static Element xml(String aXml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(aXml))).getDocumentElement();
	}

	@TempDir
	Path pDir;

	private CX3EngineStandIn pEngine;
	private CIxvodexPool pPool;

	private String entriesDef(String aAlias, int aPort) {
		return "<entries id=\"" + aAlias + "\"><host>127.0.0.1</host><port>" + aPort + "</port><solution>SOL</solution><folder>SEED</folder>"
				+ "<userid>ADMIN</userid><password>pw</password><language>FRA</language><nbentries>2</nbentries>"
				+ "<replytimeout>5000</replytimeout><waittimeout>2000</waittimeout></entries>";
	}

	@BeforeEach
	void setUp() throws Exception {
		pEngine = new CX3EngineStandIn(0, pDir.toFile(), "17.0.0");
		Thread wThread = new Thread(pEngine);
		wThread.setDaemon(true);
		wThread.start();
		pPool = new CIxvodexPool(CTracerNull.getInstance(), null, "POOLTEST", "ENG", new File(pDir.toFile(), "pools"), null, null);
	}

	@AfterEach
	void tearDown() {
		pPool.dispose();
		pEngine.close();
	}

	@Test
	void runsASubProgramAndGetsTheReplyComputedFromItsArguments() throws Exception {
		String wAdm = pPool.admSetPoolDef("X3A", entriesDef("X3A", pEngine.getPort()));
		assertTrue(wAdm.contains("status=\"OK\""), wAdm);

		CIxvodexPoolReply wReply = pPool.sendActionCallRemote(CPoolRequestSpgm.ETypeCtx.SDATA, infos("X3A", "JOHN", "MYSPGM"),
				xml("<spgm><param dim=\"1\" nb=\"1\" size=\"0\" typ=\"STRU\"><resu>abc</resu></param>"
						+ "<param dim=\"1\" nb=\"1\" size=\"0\" typ=\"INT\"><resu>21</resu></param></spgm>"));

		assertTrue(wReply.isOk(), wReply.getMessage());
		CIxvodexSpgmResult wResult = wReply.getIxvodexSpgmResult();
		assertEquals(0, wResult.getErrn());
		assertEquals("MYSPGM/2/JOHN/FRA/SDATA", wResult.getResu().getValue());
		assertEquals("ABC", wResult.getTblParam().get(0).getObjectValue());
		assertEquals(42, wResult.getTblParam().get(1).getObjectValue());
		assertEquals("STARTED", pPool.admGetPoolState("X3A"));
		assertEquals("17.0.0", pPool.admGetVers("X3A", ""));
		assertTrue(new File(pDir.toFile(), "pools/POOLTEST.xml").isFile());
	}

	@Test
	void reportsTheConnectionErrorWhenNoEngineListens() throws Exception {
		int wPort;
		try (ServerSocket wFree = new ServerSocket(0)) {
			wPort = wFree.getLocalPort();
		}
		pPool.admSetPoolDef("NOENG", entriesDef("NOENG", wPort));

		CIxvodexPoolReply wReply = pPool.sendActionCallRemote(infos("NOENG", "JOHN", "MYSPGM"), xml("<spgm/>"));

		assertFalse(wReply.isOk());
		assertTrue(wReply.getThrowable() instanceof CCommException);
		assertEquals(CCommException.WHY_CONNECT, ((CCommException) wReply.getThrowable()).getWhy());
		assertEquals("STOPPED", pPool.admGetPoolState("NOENG"));
	}

	@Test
	void reportsTheX3ErrorOfTheSubProgramAndTheRefusedUser() throws Exception {
		pPool.admSetPoolDef("X3A", entriesDef("X3A", pEngine.getPort()));

		CIxvodexPoolReply wError = pPool.sendActionCallRemote(infos("X3A", "JOHN", "ERRSPGM"), xml("<spgm/>"));
		CIxvodexPoolReply wRefused = pPool.sendActionCallRemote(infos("X3A", "", "MYSPGM"), xml("<spgm/>"));

		assertTrue(wError.isOk());
		assertEquals(10, wError.getIxvodexSpgmResult().getErrn());
		assertFalse(wRefused.isOk());
		assertFalse(wRefused.isAutorized());
	}

	@Test
	void refusesTheRequestsOfLockedEntriesAndAnUnknownAlias() throws Exception {
		pPool.admSetPoolDef("X3A", entriesDef("X3A", pEngine.getPort()));
		pPool.admStartPoolEntries("X3A");
		pPool.admLockPoolEntries("X3A");

		CIxvodexPoolReply wLocked = pPool.sendActionCallRemote(infos("X3A", "JOHN", "MYSPGM"), xml("<spgm/>"));
		assertFalse(wLocked.isOk());
		assertEquals(CCommException.WHY_REFUSED, ((CCommException) wLocked.getThrowable()).getWhy());
		assertThrows(CCommException.class,
				() -> pPool.sendActionCallRemote(CPoolRequestSpgm.ETypeCtx.DEFAULT, infos("NONE", "JOHN", "MYSPGM"), xml("<spgm/>")));
	}
}
