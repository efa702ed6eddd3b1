/*
 * Binds one port when constructed and, once started, loops accepting connections, handing each to
 * its own daemon worker running the shared HttpService. Handlers are registered in a URI mapper
 * with patterns prefixed by the listener's normalised path, except the bare "*" pattern. When a
 * document root is given, "*" maps to a handler that serves regular files under that root.
 * endListener interrupts the thread and closes the socket to stop the loop.
 */
package com.zenvonor.x3.http.core.impl;

import com.zenvonor.x3.http.core.IRequestListener;
import com.zenvonor.x3.http.core.utils.CHandlerRequestDefault;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpServerConnection;
import org.apache.http.HttpStatus;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.DefaultBHttpServerConnectionFactory;
import org.apache.http.protocol.HttpProcessorBuilder;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;
import org.apache.http.protocol.UriHttpRequestHandlerMapper;
import org.apache.http.protocol.HttpRequestHandler;

/**
 * A listener on one port: accepts the connections and serves each one in a CWorkerThread. The
 * handlers are registered by URI pattern ("*", "/x/*", "*.do"), below the listener's path; with a
 * document root, the requests no handler matches are served from the files of that root.
 */
public class CRequestListenerThreadBasic extends Thread implements IRequestListener {

	private final ServerSocket pServerSocket;
	private final String pPath;
	private final UriHttpRequestHandlerMapper pHandlers = new UriHttpRequestHandlerMapper();
	/**
	 * Built once and shared by every worker thread, together with the handler mapper above.
	 */
	private final HttpService pHttpService;

	public CRequestListenerThreadBasic(String aPath, int aPort, String aDocRoot) throws IOException {
		// The thread name carries the port, which helps tell listeners apart in thread dumps.
		super("RequestListener-" + aPort);
		// A daemon thread, so a listener left running does not keep the JVM alive.
		setDaemon(true);
		// Normalises the path to one leading slash and no trailing slash; null or only slashes
		// gives an empty path. For example, "api/" becomes "/api" and "/a/b/" becomes "/a/b".
		pPath = (aPath == null || aPath.replace("/", "").length() == 0) ? "" : "/" + aPath.replaceAll("^/+|/+$", "");
		// The port is bound here, so a port already in use fails the constructor with an
		// IOException.
		pServerSocket = new ServerSocket(aPort);
		// Each response gets Date, Server, Content-Length or chunking, and Connection headers
		// added by the processor chain.
		pHttpService = new HttpService(HttpProcessorBuilder.create().add(new ResponseDate()).add(new ResponseServer("X3HttpBridge/1.1"))
				.add(new ResponseContent()).add(new ResponseConnControl()).build(), pHandlers);
		if (aDocRoot != null) {
			// Registered as the bare "*" pattern, so it catches any URI no more specific handler
			// pattern matches.
			addHandler("*", new CHandlerDocRoot(new File(aDocRoot)));
		}
	}

	@Override
	public void addHandler(String pattern, HttpRequestHandler handler) {
		pHandlers.register(pattern.equals("*") ? pattern : pPath + pattern, handler);
	}

	@Override
	public void startListener() {
		// Thread.start can run only once, so a second startListener call throws
		// IllegalThreadStateException.
		start();
	}

	@Override
	public void endListener() {
		// Interrupting alone does not wake a thread blocked in accept; closing the socket makes
		// accept throw, and the closed check then ends the loop.
		interrupt();
		try {
			pServerSocket.close();
		} catch (IOException ignore) {}
	}

	@Override
	public void run() {
		// Interrupted clears the flag as it tests it; the closed-socket check covers a close while
		// blocked.
		while (!Thread.interrupted() && !pServerSocket.isClosed()) {
			try {
				Socket wSocket = pServerSocket.accept();
				HttpServerConnection wConn = DefaultBHttpServerConnectionFactory.INSTANCE.createConnection(wSocket);
				// One new daemon worker per accepted connection, with no limit on how many run at
				// once.
				Thread wWorker = new CWorkerThread(pHttpService, wConn);
				wWorker.setDaemon(true);
				wWorker.start();
			} catch (InterruptedIOException ex) {
				break;
			} catch (IOException e) {
				// Any other I/O error ends the loop only if the socket was closed; otherwise it is
				// printed and accepting continues.
				if (pServerSocket.isClosed()) {
					break;
				}
				System.err.println("===== > I/O error initialising connection thread: " + e.getMessage());
			}
		}
	}

	/** Serves the files of the document root, the URI taken below the listener's path. */
	private class CHandlerDocRoot extends CHandlerRequestDefault {
		private final File pDocRoot;

		CHandlerDocRoot(File aDocRoot) {
			pDocRoot = aDocRoot;
		}

		@Override
		public void doRequest(HttpRequest pRequest, HttpResponse pResponse) throws HttpException {
			String wUri = pRequest.getRequestLine().getUri();
			int wQuery = wUri.indexOf('?');
			// Drops the query string, then strips the listener path, so "/api/docs/a.txt?x=1"
			// becomes "/docs/a.txt".
			wUri = (wQuery > -1) ? wUri.substring(0, wQuery) : wUri;
			if (wUri.startsWith(pPath)) {
				wUri = wUri.substring(pPath.length());
			}
			try {
				// Decodes percent escapes as UTF-8 before resolving the name against the root.
				File wFile = new File(pDocRoot, URLDecoder.decode(wUri, "UTF-8"));
				// Answers 404 if the canonical file lies outside the canonical root, for example
				// through ".." segments, or is not a regular file.
				if (!wFile.getCanonicalFile().toPath().startsWith(pDocRoot.getCanonicalFile().toPath()) || !wFile.isFile()) {
					pResponse.setStatusCode(HttpStatus.SC_NOT_FOUND);
					return;
				}
				pResponse.setStatusCode(HttpStatus.SC_OK);
				// Every file is sent with the generic binary content type, whatever its extension.
				pResponse.setEntity(new FileEntity(wFile, ContentType.DEFAULT_BINARY));
			} catch (IOException e) {
				// An I/O failure during decoding or canonical resolution is passed on as an
				// HttpException.
				throw new HttpException(e.getMessage(), e);
			}
		}
	}
}
