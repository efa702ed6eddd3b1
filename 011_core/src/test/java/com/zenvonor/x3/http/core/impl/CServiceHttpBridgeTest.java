/*
 * Starts the bridge service, adds a listener named "test" under path "api" on a free port, and
 * registers one echo handler. A request matching the prefixed pattern gets a 200 response echoing
 * its method and full URI, while an unmatched URI gets 501. The listener must also be retrievable
 * by its name. The bridge's services are ended in a finally block.
 */
package com.zenvonor.x3.http.core.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.zenvonor.x3.http.core.IRequestListener;
import com.zenvonor.x3.http.core.utils.CHandlerRequestDefault;

import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;
import org.junit.jupiter.api.Test;

/**
 * A named listener of the bridge serves, on its port, the requests its handlers' patterns match.
 */
class CServiceHttpBridgeTest {

	/**
	 * Binds port zero to let the system pick a free port, then closes it and returns the number.
	 */
	private static int freePort() throws Exception {
		try (ServerSocket wSocket = new ServerSocket(0)) {
			return wSocket.getLocalPort();
		}
	}

	private static HttpURLConnection get(int aPort, String aUri) throws Exception {
		HttpURLConnection wConn = (HttpURLConnection) new URL("http://127.0.0.1:" + aPort + aUri).openConnection();
		// A five-second read timeout makes a server that never answers fail the test instead of
		// hanging it.
		wConn.setReadTimeout(5000);
		return wConn;
	}

	@Test
	void aPatternMatchedRequestIsServedBelowTheListenerPath() throws Exception {
		CServiceHttpBridge wBridge = new CServiceHttpBridge();
		wBridge.initService();
		int wPort = freePort();
		// The listener path is "api", so handler patterns are registered under "/api".
		IRequestListener wListener = wBridge.addRequestListener("test", "api", wPort);
		wListener.addHandler("/hello/*", new CHandlerRequestDefault() {
			@Override
			public void doRequest(HttpRequest pRequest, HttpResponse pResponse) {
				pResponse.setEntity(new StringEntity(pRequest.getRequestLine().getMethod() + " " + pRequest.getRequestLine().getUri(),
						StandardCharsets.UTF_8));
			}
		});
		wListener.startListener();
		try {
			// The request is sent only when the response code or body is first read below.
			HttpURLConnection wMatched = get(wPort, "/api/hello/world");
			HttpURLConnection wOther = get(wPort, "/other");

			assertSame(wListener, wBridge.getRequestListener("test"));
			assertEquals(200, wMatched.getResponseCode());
			// The echoed URI still contains "/api", so handlers see the full request URI, not one
			// stripped of the listener path.
			assertEquals("GET /api/hello/world", new String(wMatched.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
			// With no document root, "/other" matches no handler, and HttpService answers 501.
			assertEquals(501, wOther.getResponseCode());
		} finally {
			// Stops the bridge's services even when an assertion fails.
			wBridge.endServices();
		}
	}
}
