package com.ixvodex.traceserver;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvodex.tracecli.CTraceCli;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CServerTest {

	private static int freePort() throws Exception {
		try (ServerSocket wSocket = new ServerSocket(0)) {
			return wSocket.getLocalPort();
		}
	}

	/** Starts the trace server in aDir, with the shipped TraceServer.xml, and waits for it to be ready. */
	private static Process startServer(Path aDir, int aPort, File aOut) throws Exception {
		Files.copy(Path.of("TraceServer.xml"), aDir.resolve("TraceServer.xml"));
		Process wServer = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), CServer.class.getName(), "trace.server.port=" + aPort,
				"trace.server.sysout=on", "trace.server.file=on").directory(aDir.toFile()).redirectErrorStream(true)
				.redirectOutput(aOut).start();
		for (int wI = 0; wI < 100 && !(aOut.exists() && Files.readString(aOut.toPath(), StandardCharsets.ISO_8859_1).contains("ready...")); wI++) {
			Thread.sleep(50);
		}
		return wServer;
	}

	/**
	 * Sends the parts to the server as one raw client, 300 ms apart, and gives the console once the
	 * client's channel is closed.
	 */
	private static String sendRaw(int aPort, File aOut, String... aParts) throws Exception {
		String wConsole = "";
		try (Socket wClient = new Socket("127.0.0.1", aPort)) {
			OutputStream wCommands = wClient.getOutputStream();
			for (int wI = 0; wI < aParts.length; wI++) {
				Thread.sleep(wI == 0 ? 0 : 300);
				wCommands.write(aParts[wI].getBytes(StandardCharsets.US_ASCII));
				wCommands.flush();
			}
			for (int wI = 0; wI < 100 && !wConsole.contains("CN_Nb:[0]"); wI++) {
				Thread.sleep(50);
				wConsole = Files.readString(aOut.toPath(), StandardCharsets.ISO_8859_1);
			}
		}
		return wConsole;
	}

	/**
	 * The trace server started as its README says, with the shipped TraceServer.xml and
	 * trace.server.sysout=on, shows on its console the lines of two clients; the commands sent
	 * together ("state" and "quit") are both run.
	 */
	@Test
	void linesOfTwoClientsReachTheConsole(@TempDir Path aDir) throws Exception {
		int wPort = freePort();
		File wOut = aDir.resolve("console.txt").toFile();
		Process wServer = startServer(aDir, wPort, wOut);
		try {
			String wConsole = Files.readString(wOut.toPath(), StandardCharsets.ISO_8859_1);
			CTraceCli wFirst = new CTraceCli("FIRST", true, "127.0.0.1", wPort);
			wFirst.newChanel(true, "TRCLI1", 9).trace(this, 1, "line of the first client");
			CTraceCli wSecond = new CTraceCli("SECOND", true, "127.0.0.1", wPort);
			wSecond.newChanel(true, "CH01", 9).trace(this, 1, "line of the second client");
			wFirst.destroyAllChanels();
			wSecond.destroyAllChanels();
			for (int wI = 0; wI < 100 && !wConsole.contains(".removeConnInList\tNbConnexions=[0]"); wI++) {
				Thread.sleep(50);
				wConsole = Files.readString(wOut.toPath(), StandardCharsets.ISO_8859_1);
			}
			OutputStream wIn = wServer.getOutputStream();
			wIn.write("state\nquit\n".getBytes(StandardCharsets.US_ASCII));
			wIn.flush();
			assertTrue(wServer.waitFor(10, TimeUnit.SECONDS), "quit, sent with state, stops the server");
			wConsole = Files.readString(wOut.toPath(), StandardCharsets.ISO_8859_1);
			assertTrue(wConsole.contains("|TRCLI1>") && wConsole.contains("line of the first client"), wConsole);
			assertTrue(wConsole.contains("|CH01  >") && wConsole.contains("line of the second client"), wConsole);
			assertTrue(wConsole.split("Nb Connexion\\(s\\)=\\[0\\]").length > 2, "state, after the one of init: " + wConsole);
		} finally {
			wServer.destroyForcibly();
		}
	}

	/**
	 * A client that sends a time-infos command ('F': channel, level, time, adjustment and the four
	 * deltas) keeps its connection: the line it sends next is shown, and its close is run.
	 */
	@Test
	void timeInfosKeepsTheConnection(@TempDir Path aDir) throws Exception {
		int wPort = freePort();
		File wOut = aDir.resolve("console.txt").toFile();
		Process wServer = startServer(aDir, wPort, wOut);
		try {
			long wTime = System.currentTimeMillis();
			String wConsole = sendRaw(wPort, wOut, "O|OP|1|" + wTime + "|RAW|CH01|1|DEFAULT|1\nF|1|1|" + wTime + "|5|1|2|3|4\nL|1|1|"
					+ wTime + "|line after the time infos\nC|CL|1|" + wTime + "|1|0\n");
			assertTrue(wConsole.contains("TIME  Ajust[5] Delta req. mini[1] maxi[2] Delta ref. mini[3] maxi[4]"), wConsole);
			assertTrue(wConsole.contains("line after the time infos"), wConsole);
			assertTrue(wConsole.contains("CLOSE") && wConsole.contains("CN_Nb:[0]"), wConsole);
		} finally {
			wServer.destroyForcibly();
		}
	}

	/** A line that arrives in two parts, the second after the server's read timeout, is shown whole. */
	@Test
	void aLineReceivedInTwoPartsIsShownWhole(@TempDir Path aDir) throws Exception {
		int wPort = freePort();
		File wOut = aDir.resolve("console.txt").toFile();
		Process wServer = startServer(aDir, wPort, wOut);
		try {
			long wTime = System.currentTimeMillis();
			String wConsole = sendRaw(wPort, wOut, "O|OP|1|" + wTime + "|RAW|CH01|1|DEFAULT|1\nL|1|1|" + wTime + "|first half",
					" and second half\nC|CL|1|" + wTime + "|1|0\n");
			assertTrue(wConsole.contains("first half and second half"), wConsole);
		} finally {
			wServer.destroyForcibly();
		}
	}
}
