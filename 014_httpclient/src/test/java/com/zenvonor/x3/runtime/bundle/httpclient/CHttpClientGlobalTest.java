/*
 * Sends GET, POST and PUT requests through CHttpClientGlobal to an in-process JDK HttpServer, with
 * no OSGi framework running. The main context is wired once, by hand, to proxies that supply
 * configuration, resources and a null tracer. Each test then gets a fresh CProxyInfos and a new
 * server on its own port. Handlers echo back what the client sent, so the assertions can check the
 * method, the body, the headers and the response decoding.
 */
package com.zenvonor.x3.runtime.bundle.httpclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvodex.tracecli.CTracerNull;
import com.sun.net.httpserver.HttpServer;
import com.zenvonor.x3.shared.bundles.CInstallParams;
import com.zenvonor.x3.shared.bundles.CProxyInfos;
import com.zenvonor.x3.shared.bundles.IHttpResponse;
import com.zenvonor.x3.shared.bundles.context.CMainContext;
import com.zenvonor.x3.shared.bundles.context.IMainContext;
import com.zenvonor.x3.shared.bundles.services.IServiceConfig;
import com.zenvonor.x3.shared.bundles.services.IServiceResources;
import com.zenvonor.x3.shared.weaving.context.CWovenFramework;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * GET and POST through the HTTP client of the runtime against a local HTTP server (no proxy in the
 * configuration).
 */
class CHttpClientGlobalTest {

	private static CProxyInfos sProxyInfos;

	/** What the context aspect supplies in the runtime: tracer, configuration (no proxy), resources. */
	@BeforeAll
	static void wovenContext() {
		ClassLoader wLoader = CHttpClientGlobalTest.class.getClassLoader();
		// Cast to CMainContext so that its public service fields can be assigned directly.
		CMainContext wContext = (CMainContext) CWovenFramework.handOverNoFramework(IMainContext.class, wLoader);
		// The proxy answers only getProxyInfos, with the current sProxyInfos, and getInstallLang,
		// with ENG. Every other method returns null.
		wContext.pConfig = CWovenFramework.proxy(IServiceConfig.class,
				(p, m, a) -> "getProxyInfos".equals(m.getName()) ? sProxyInfos : "getInstallLang".equals(m.getName()) ? "ENG" : null);
		wContext.pResource = CWovenFramework.proxy(IServiceResources.class,
				(p, m, a) -> "getResources".equals(m.getName()) ? new CHttpClientResources((String) a[0]) : null);
		wContext.pTrace = CWovenFramework.nullTrace();
	}

	private HttpServer pServer;
	private String pBase;

	@BeforeEach
	void startServer() throws Exception {
		// Built on a new empty temp folder. The first test checks that this leaves no proxy
		// defined.
		sProxyInfos = new CProxyInfos(new CInstallParams(CTracerNull.getInstance(),
				Files.createTempDirectory("x3http").toString()));
		// The echo reply is the method, a colon and the body. For example, POST with "a=1&b=2"
		// gives "POST:a=1&b=2", and a GET with no body gives "GET:".
		pServer = CWovenFramework.httpServer("/echo", "text/plain; charset=UTF-8", aExchange -> (aExchange.getRequestMethod() + ":"
				+ new String(aExchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
		// The port is read from the server's bound address, since the test never picks one.
		pBase = "http://127.0.0.1:" + pServer.getAddress().getPort();
	}

	@AfterEach
	void stopServer() {
		// A delay of 0 stops the server at once. Contexts added in one test are therefore never
		// seen by the next test's server.
		pServer.stop(0);
	}

	@Test
	void getAndPostReachTheServer() throws Exception {
		CHttpClientGlobal wClient = new CHttpClientGlobal();
		assertFalse(sProxyInfos.hasProxyDefined());

		IHttpResponse wGet = wClient.get(pBase + "/echo");
		assertEquals(200, wGet.getStatusCode());
		assertTrue(wGet.isOk());
		assertEquals("GET:", wGet.getText());

		IHttpResponse wPost = wClient.post(pBase + "/echo", "a=1&b=2");
		assertEquals(200, wPost.getStatusCode());
		assertEquals("POST:a=1&b=2", wPost.getText());

		// No context matches /none, so the JDK server itself answers 404.
		IHttpResponse wMissing = wClient.get(pBase + "/none");
		assertEquals(404, wMissing.getStatusCode());
		assertFalse(wMissing.isOk());
	}

	/** A string posted or put names its charset in the content type, not as a content coding. */
	@Test
	void stringBodyNamesItsCharsetInTheContentType() throws Exception {
		pServer.createContext("/headers", aExchange -> {
			// getFirst returns null for a header that is absent, which concatenates as "null". The
			// body is decoded as ISO-8859-1, so "café" sent in that charset comes back intact,
			// while UTF-8 bytes would show é as two characters.
			byte[] wReply = (aExchange.getRequestHeaders().getFirst("Content-Type") + "|" + aExchange.getRequestHeaders().getFirst("Content-Encoding")
					+ "|" + new String(aExchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.UTF_8);
			// The reply is encoded as UTF-8 and declared as UTF-8, so getText decodes it
			// unchanged.
			aExchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
			aExchange.sendResponseHeaders(200, wReply.length);
			aExchange.getResponseBody().write(wReply);
			aExchange.close();
		});
		CHttpClientGlobal wClient = new CHttpClientGlobal();
		// The media type and charset given separately must be joined into one Content-Type header,
		// with no Content-Encoding sent.
		assertEquals("text/xml; charset=ISO-8859-1|null|caf\u00e9", wClient.post(pBase + "/headers", "caf\u00e9", "text/xml", "ISO-8859-1").getText());
		assertEquals("text/xml; charset=ISO-8859-1|null|caf\u00e9", wClient.put(pBase + "/headers", "caf\u00e9", "text/xml", "ISO-8859-1").getText());
	}

	/** A 204 reply has no entity: reading its data says so. */
	@Test
	void replyWithoutEntityTellsSo() throws Exception {
		pServer.createContext("/none204", aExchange -> {
			// A length of -1 tells HttpServer that there is no response body.
			aExchange.sendResponseHeaders(204, -1);
			aExchange.close();
		});
		IHttpResponse wResponse = new CHttpClientGlobal().get(pBase + "/none204");
		// The exact message is compared, not only the exception type.
		assertEquals("The response has no entity.", assertThrows(Exception.class, wResponse::getData).getMessage());
	}

	/** A compressed reply names its compression in Content-Encoding and its character set in Content-Type. */
	@Test
	void compressedReplyNamesItsCharset() throws Exception {
		pServer.createContext("/gzip", aExchange -> {
			ByteArrayOutputStream wBytes = new ByteArrayOutputStream();
			// try-with-resources closes the gzip stream, which writes its trailer before the size
			// is read below.
			try (GZIPOutputStream wGzip = new GZIPOutputStream(wBytes)) {
				wGzip.write("caf\u00e9".getBytes(StandardCharsets.UTF_8));
			}
			aExchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
			aExchange.getResponseHeaders().set("Content-Encoding", "gzip");
			// The declared length is the size of the compressed bytes.
			aExchange.sendResponseHeaders(200, wBytes.size());
			aExchange.getResponseBody().write(wBytes.toByteArray());
			aExchange.close();
		});
		IHttpResponse wResponse = new CHttpClientGlobal().get(pBase + "/gzip");
		// getContentEncoding returns the charset from Content-Type, not the gzip value of the
		// Content-Encoding header.
		assertEquals("UTF-8", wResponse.getContentEncoding());
	}
}
