/*
 * HttpClient preset for HTTP and HTTPS with a thread-safe connection pool, HTTP/1.1 defaults and
 * NTLM authentication from CNTLMSchemeFactory. The constructor builds the connection manager and
 * parameters from the static helpers. The parent then calls the two overridden factory methods,
 * and the context it obtains is kept so package code can read it through getHttpContext.
 */
package com.zenvonor.x3.bundle.internal.httpclient;

import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthSchemeRegistry;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

class CNTLMHttpClient extends DefaultHttpClient implements INTLMHttpClient {

	static final String SCHEME_HTTP = "http";
	static final String SCHEME_HTTPS = "https";

	
	private HttpContext pHttpContext;
	
	private static SchemeRegistry getSchemeRegistry() {
		SchemeRegistry wRegistry = new SchemeRegistry();
		
		SocketFactory wPSFf = PlainSocketFactory.getSocketFactory();		
		// Ports 80 and 443 are used when a URI of that scheme names no port.
		wRegistry.register(new Scheme(SCHEME_HTTP, wPSFf, 80));

		SocketFactory wSSF = SSLSocketFactory.getSocketFactory();
		wRegistry.register(new Scheme(SCHEME_HTTPS, wSSF, 443));
		
		return wRegistry;
	}
	
	private static ClientConnectionManager newCCM() {
		return new ThreadSafeClientConnManager(newHttpParameters(), getSchemeRegistry());
	}

	private static HttpParams newHttpParameters() {
		HttpParams pInitialParameters = new BasicHttpParams();
		HttpProtocolParams.setVersion(pInitialParameters, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(pInitialParameters, "UTF-8");
		// Requests with a body send Expect: 100-continue and wait for the server's interim reply
		// before sending the body.
		HttpProtocolParams.setUseExpectContinue(pInitialParameters, true);
		return pInitialParameters;
	}


	CNTLMHttpClient() {
		// newHttpParameters runs twice, so the connection manager and the client each get their
		// own parameter object holding the same values.
		super(newCCM(), newHttpParameters());
	}

	@Override
	protected AuthSchemeRegistry createAuthSchemeRegistry() {
		AuthSchemeRegistry registry = super.createAuthSchemeRegistry();
		registry.register("NTLM", new CNTLMSchemeFactory());
		return registry;
	}
	
	@Override
	protected HttpContext createHttpContext() {
		HttpContext wHttpContext = super.createHttpContext();
		// The field stays null until the parent first asks for a context, and each later call
		// replaces it with the newest one.
		this.setHttpContext(wHttpContext);
		return this.getHttpContext();
	}

	HttpContext  getHttpContext() {
		return pHttpContext;
	}

	private void setHttpContext(HttpContext aHttpContext) {
		pHttpContext = aHttpContext;
	}

}
