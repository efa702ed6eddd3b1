/*
 * STAND-IN: the stand-in X3 engine (stubs/x3engine), not the real engine. A small socket server
 * that speaks the framing of com.ixvodex.x3.comm.protocol for tests and local runs.
 */
package standin.x3engine;

import com.ixvodex.x3.comm.protocol.CSegmentAction;
import com.ixvodex.x3.comm.protocol.defs2.CProtocolDefs;
import com.ixvodex.x3.comm.util.CCommException;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The stand-in X3 engine. It listens on a port (loopback) and serves, per connection, the
 * service the opening segment names:
 * <ul>
 * <li>IXVODEX: sub-program sessions (their list: {@link CXdtSpgms}); the opening is refused when
 * the folder is empty; a language other than ENG, FRA, GER, SPA, ITA, POR is replaced by ENG; the
 * settings sent are technoVersion and folder; calls are run by {@link CSpgmRunner}, the SData
 * sub-programs of the session's folder
 * by {@link CSDataSpgms};</li>
 * <li>SADFSQ: files under the root directory and a few commands ({@link CFileService});</li>
 * <li>ADXWHAT: ADXDIR (the root directory), VERSION.</li>
 * </ul>
 * Start: java -cp ... standin.x3engine.CX3EngineStandIn [-port N] [-root DIR] [-version V]
 * [-httpport N [-httpalias /ALIAS]] (port 0 or none: a free port, printed on the first line "X3
 * engine stand-in listening on N"). With -httpport the engine is also the publication server of the
 * X3 host: GET ALIAS/PATH answers the file PATH of its root (the solution's languages
 * X3_ROOT/GEN/ALL/LIB/connectx3libslangs.xml, a folder's structure descriptions
 * FOLDER/GEN/ALL/WEBS/NAME_STC.xsd), 404 when there is none.
 */
public class CX3EngineStandIn implements Runnable {

	private static final List<String> LANGUAGES = Arrays.asList("ENG", "FRA", "GER", "SPA", "ITA", "POR");

	public static void main(String[] aArgs) throws Exception {
		int wPort = 0;
		File wRoot = new File(".");
		String wVersion = "17.0.0";
		int wHttpPort = -1;
		String wAlias = "/x3pub";
		for (int i = 0; i + 1 < aArgs.length; i += 2) {
			if ("-port".equals(aArgs[i])) {
				wPort = Integer.parseInt(aArgs[i + 1]);
			} else if ("-root".equals(aArgs[i])) {
				wRoot = new File(aArgs[i + 1]);
			} else if ("-version".equals(aArgs[i])) {
				wVersion = aArgs[i + 1];
			} else if ("-httpport".equals(aArgs[i])) {
				wHttpPort = Integer.parseInt(aArgs[i + 1]);
			} else if ("-httpalias".equals(aArgs[i])) {
				wAlias = aArgs[i + 1];
			}
		}
		CX3EngineStandIn wEngine = new CX3EngineStandIn(wPort, wRoot, wVersion);
		System.out.println("X3 engine stand-in listening on " + wEngine.getPort());
		if (wHttpPort >= 0) {
			System.out.println("publication server on " + wEngine.startHttp(wHttpPort, wAlias) + wAlias);
		}
		wEngine.run();
	}

	private final ServerSocket pServer;
	private final File pRoot;
	private final String pVersion;
	private final CFileService pFileService;
	private final CSDataSpgms pSData;
	private final CXdtSpgms pXdt;
	private volatile boolean pClosed = false;
	private volatile Thread pAcceptThread = null;
	private HttpServer pHttp = null;

	public CX3EngineStandIn(int aPort, File aRoot, String aVersion) throws IOException {
		pServer = new ServerSocket(aPort, 50, InetAddress.getLoopbackAddress());
		pRoot = aRoot.getAbsoluteFile();
		pVersion = aVersion;
		pFileService = new CFileService(pRoot, aVersion);
		pSData = new CSDataSpgms(pRoot);
		pXdt = new CXdtSpgms(pRoot, aVersion);
	}

	/**
	 * Starts the publication server: GET ALIAS/PATH (repeated slashes count as one) answers the file
	 * PATH of the root.
	 * @return its port (aPort 0: a free one)
	 */
	public int startHttp(int aPort, String aAlias) throws IOException {
		String wAlias = "/" + aAlias.replaceAll("^/+|/+$", "") + "/";
		pHttp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), aPort), 0);
		pHttp.createContext("/", aExchange -> {
			String wPath = aExchange.getRequestURI().getPath().replaceAll("/+", "/");
			File wFile = wPath.startsWith(wAlias) ? new File(pRoot, wPath.substring(wAlias.length())) : null;
			boolean wFound = wFile != null && !wPath.contains("..") && wFile.isFile();
			byte[] wContent = wFound ? Files.readAllBytes(wFile.toPath()) : new byte[0];
			aExchange.sendResponseHeaders(wFound ? 200 : 404, wFound ? wContent.length : -1);
			aExchange.getResponseBody().write(wContent);
			aExchange.close();
		});
		pHttp.start();
		return pHttp.getAddress().getPort();
	}

	/** Stops listening; returns once the accept loop has ended, so the port is really closed. */
	public void close() {
		pClosed = true;
		if (pHttp != null) {
			pHttp.stop(0);
		}
		try {
			pServer.close();
		} catch (IOException e) {
			// already closed
		}
		Thread wThread = pAcceptThread;
		if (wThread != null && wThread != Thread.currentThread()) {
			try {
				wThread.join(5000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public int getPort() {
		return pServer.getLocalPort();
	}

	@Override
	public void run() {
		pAcceptThread = Thread.currentThread();
		while (!pClosed) {
			try {
				Socket wSocket = pServer.accept();
				if (pClosed) {
					wSocket.close();
					return;
				}
				Thread wThread = new Thread(() -> serve(wSocket), "standin-" + wSocket.getPort());
				wThread.setDaemon(true);
				wThread.start();
			} catch (SocketException e) {
				return;
			} catch (IOException e) {
				System.err.println("accept: " + e.getMessage());
			}
		}
	}

	/** Serves one connection until ACT_CLOSE or its end. */
	void serve(Socket aSocket) {
		String wSessionId = String.valueOf(aSocket.getPort());
		try (Socket wSocket = aSocket) {
			CSegmentAction wOpen = CSegmentAction.read(wSocket.getInputStream());
			if (wOpen.getAction() != CProtocolDefs.ACT_OPEN) {
				CSegmentAction.newReply(false, "Opening segment expected").write(wSocket.getOutputStream());
				return;
			}
			String wService = wOpen.nextString();
			wOpen.nextInt(); // secured: the stand-in has no OS accounts to check
			wOpen.nextString();
			wOpen.nextString();
			int wProtocolNum = CProtocolDefs.PROTOCOL_CURRENT;
			String wSessionFolder = null;
			CSegmentAction wReply;
			if (CProtocolDefs.SERVICE_IXVODEX.equals(wService)) {
				wOpen.nextString(); // client type
				wProtocolNum = Math.min(wOpen.nextInt(), CProtocolDefs.PROTOCOL_CURRENT);
				String wFolder = wOpen.nextString();
				String wUser = wOpen.nextString();
				wOpen.nextString(); // X3 password
				String wLang = wOpen.nextString();
				if (wFolder == null || wFolder.isEmpty()) {
					CSegmentAction.newReply(false, "No X3 folder given").write(wSocket.getOutputStream());
					return;
				}
				wSessionFolder = wFolder;
				pXdt.sessions().put(wSessionId, new String[] { wUser, wFolder, wSocket.getLocalAddress().getHostName(),
						wSocket.getInetAddress().getHostAddress() });
				String wUsedLang = (wLang != null && LANGUAGES.contains(wLang.toUpperCase(Locale.ROOT))) ? wLang.toUpperCase(Locale.ROOT) : "ENG";
				wReply = CSegmentAction.newReply(true, "", wProtocolNum, wUsedLang, 2, "technoVersion", pVersion, "folder", wFolder);
			} else if (CProtocolDefs.SERVICE_SADFSQ.equals(wService) || CProtocolDefs.SERVICE_ADXWHAT.equals(wService)) {
				wReply = CSegmentAction.newReply(true, "");
			} else {
				CSegmentAction.newReply(false, "Unknown service " + wService).write(wSocket.getOutputStream());
				return;
			}
			wReply.write(wSocket.getOutputStream());
			while (true) {
				CSegmentAction wRequest = CSegmentAction.read(wSocket.getInputStream());
				if (wRequest.getAction() == CProtocolDefs.ACT_CLOSE) {
					return;
				}
				if (wRequest.getAction() == CProtocolDefs.ACT_CALL_SPGM && CProtocolDefs.SERVICE_IXVODEX.equals(wService)) {
					wReply = CSpgmRunner.run(wRequest, wProtocolNum, wSessionFolder, pSData, pXdt);
				} else if (wRequest.getAction() == CProtocolDefs.ACT_ADXWHAT) {
					String wKey = wRequest.nextString();
					wReply = "ADXDIR".equals(wKey) ? CSegmentAction.newReply(true, "", pRoot.getPath())
							: "VERSION".equals(wKey) ? CSegmentAction.newReply(true, "", pVersion) : CSegmentAction.newReply(false, "Unknown value " + wKey);
				} else if (CProtocolDefs.SERVICE_SADFSQ.equals(wService)) {
					wReply = pFileService.serve(wRequest);
				} else {
					wReply = CSegmentAction.newReply(false, "Unsupported action " + wRequest.getAction());
				}
				wReply.write(wSocket.getOutputStream());
			}
		} catch (CCommException | IOException e) {
			// connection ended
		} finally {
			pXdt.sessions().remove(wSessionId);
		}
	}
}
