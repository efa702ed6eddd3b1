/*
 * Sends GET, POST, PUT and DELETE requests through a CNTLMHttpClient and hands each raw response
 * to the subclass hook createHttpResponse. Every public verb method builds an Apache HttpClient
 * request, with a byte entity for POST and PUT, and funnels it into execute. execute checks the
 * URL, copies the stored headers, picks a client, runs the request and traces before and after it.
 * The last client and last URL are kept as shared state, so a later request to the same host
 * reuses that client while a new host gets a fresh client set up from the installation's proxy
 * settings. The trace helpers print selected HttpParams and HttpContext values by walking fixed
 * name lists.
 */
package com.zenvonor.x3.bundle.internal.httpclient;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTraceTimer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CResources;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3web.installparams.CInstallParams;

import java.net.URL;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.NTCredentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

/**
 * Abstract only because createHttpResponse is left to subclasses; one instance keeps headers, the
 * chunked flag, the last client and the last URL, and every call on that instance reads and writes
 * them.
 */
public abstract class CHttpClientAbstract {

    private static final String METHOD_DELETE = "DELETE";
    private static final String METHOD_GET = "GET";
    private static final String METHOD_POST = "POST";
    private static final String METHOD_PUT = "PUT";
    private static final String MIME_BINARY = "binary/octet-stream";
    private static final String MIME_TEXT_PLAIN = "text/plain";
    /**
     * buidEntityToSend compares against this null, so passing it skips Content-Encoding; every
     * caller here passes it, so Content-Encoding is never set by this class.
     */
    private static final String NO_ENCODING = null;

    /**
     * Names of HttpContext attributes that traceContextInTB looks up in this order; an attribute
     * whose value is null is skipped.
     */
    protected String[] CNAMES = {
        "http.cookiespec-registry",
        "http.authscheme-registry",
        "http.cookie-store",
        "http.cookie-spec",
        "http.cookie-origin",
        "http.auth.credentials-provider",
        "http.auth.target-scope",
        "http.auth.proxy-scope",
        "http.auth.scheme-pref",
        "http.user-token"};

    /**
     * Read by buidEntityToSend when an entity is built, so a change affects only requests built
     * afterwards; false unless setChunkedModeOn is called.
     */
    private boolean pChunkedMode = false;

    protected CResources pHttpClientResources;
    /**
     * initProxy overwrites this each time it sets up a proxied client. The route actually used is
     * the copy put into the client's params, and this field keeps the last proxy host for
     * getHttpHostProxy and tracing.
     */
    protected HttpHost pHttpHostProxy;

    /**
     * HttpParams keys printed by the trace helpers in this order; a key with no value adds no
     * line, so the printed count can be lower than the array length.
     */
    protected String[] PNAMES = {
        "http.protocol.version",
        "http.protocol.element-charset",
        "http.protocol.content-charset",
        "http.useragent",
        "http.origin-server",
        "http.protocol.strict-transfer-encoding",
        "http.protocol.expect-continue",
        "http.protocol.wait-for-continue",
        "http.socket.timeout",
        "http.tcp.nodelay",
        "http.socket.buffer-size",
        "http.socket.linger",
        "http.connection.timeout",
        "http.connection.stalecheck",
        "http.connection.max-line-length",
        "http.connection.max-header-count",
        "http.route.default-proxy",
        "http.route.local-address",
        "http.route.forced-route",
        "http.connection-manager.factory-class-name",
        "http.connection-manager.factory-class-name",
        "http.protocol.handle-redirects",
        "http.protocol.reject-relative-redirect",
        "http.protocol.max-redirects",
        "http.protocol.allow-circular-redirects",
        "http.protocol.handle-authentication",
        "http.protocol.cookie-policy",
        "http.virtual-host",
        "http.default-headers",
        "http.default-host"};

    private URL pLastUrl = null; //Saved to be sure of validity of the cached NTLMHttpClient
    private CNTLMHttpClient pLastNTLMHttpClient = null; //let the next call to use the same cnx to not redo authentication
    /**
     * Created on the first addHeader call and never cleared, so each header stays on every later
     * request from this instance; the map holds one value per name, and the order of iteration is
     * unspecified.
     */
    HashMap<String, String> pListHeader;
    /**
     * May be null; each trace helper that fetches it with getTracer skips its output when it is
     * null.
     */
    ITracer pTracer;

    /**
     * A null tracer is accepted and turns tracing off.
     */
    protected CHttpClientAbstract(ITracer aTracer) {
        pTracer = aTracer;
    }

    /**
     * Has nothing to add until a first request has created a client; until then the builder comes
     * back unchanged.
     */
    public StringBuilder addDescrInSB(StringBuilder aSB) {
        if (hasLastNTLMHttpClient()) {
            addParamsInSB(aSB, getCurrentParameters());
        }
        return aSB;
    }

    public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
        if (hasLastNTLMHttpClient()) {
            addParamsInTB(aTB, getCurrentParameters());
        }
        return aTB;
    }

    /**
     * A second call with the same name replaces the earlier value; execute applies the map with
     * setHeader, which replaces any header of that name already on the request.
     */
    public void addHeader(String aHeader, String aValue) {
        if (pListHeader == null) {
            pListHeader = new HashMap<String, String>();
        }
        pListHeader.put(aHeader, aValue);
    }

    /**
     * wNbParams stays -1 when the params are null, so the description shows -1 for "no params" and
     * 0 or more otherwise. For example, params with only http.useragent and http.socket.timeout
     * set give a count of 2, followed by two " - name=[value]" lines.
     */
    protected StringBuilder addParamsInSB(StringBuilder aSB, HttpParams aHttpParams) {
        int wI = 0;
        int wMax = PNAMES.length;
        int wNbParams = -1;
        StringBuilder wSB = null;
        if (aHttpParams != null) {
            wNbParams = 0;
            wSB = new StringBuilder(256);
            if (aHttpParams != null) {

                for (; wI < wMax; wI++) {
                    wNbParams += dumpParamInSB(wSB, PNAMES[wI], aHttpParams);
                }
            }
        }
        CStringFacilities.addInStringDescr(aSB, "HttpClientParams", wNbParams);
        // Lines are appended only when at least one parameter was found, so a count of 0 or -1
        // leaves only the description.
        if (wNbParams > 0) {
            aSB.append(wSB);
        }
        return aSB;
    }

    /**
     * Same counting as addParamsInSB, including -1 for null params, but writes into a trace
     * buffer.
     */
    protected CTraceBuffer addParamsInTB(CTraceBuffer aTB, HttpParams aHttpParams) {
        int wI = 0;
        int wMax = PNAMES.length;
        int wNbParams = -1;
        StringBuilder wSB = null;
        if (aHttpParams != null) {
            wNbParams = 0;
            wSB = new StringBuilder(256);
            if (aHttpParams != null) {

                for (; wI < wMax; wI++) {
                    wNbParams += dumpParamInSB(wSB, PNAMES[wI], aHttpParams);
                }
            }
        }
        aTB.appendDescr("HttpClientParams", wNbParams);
        if (wNbParams > 0) {
            aTB.append(wSB);
        }
        return aTB;
    }

    /**
     * The chunked setting is taken from the flag at the moment the entity is built.
     */
    private HttpEntity buidEntityToSend(byte[] aData, String aContentType,
            String aContentEncoding) {

        HttpEntity wReqEntity = new ByteArrayEntity(aData);
        ((ByteArrayEntity) wReqEntity).setContentType(aContentType);
        ((ByteArrayEntity) wReqEntity).setChunked(isChunkedMode());
        if (aContentEncoding != NO_ENCODING) {
            ((ByteArrayEntity) wReqEntity).setContentEncoding(aContentEncoding);
        }
        return wReqEntity;
    }

    protected HttpHost createHttpHost(String aHostname, int aPort, String aSchemeName) {
        // Traced before the host object exists, so the log shows the raw hostname, port and scheme
        // passed in.
        traceCreateHttpHost(aHostname, aPort, aSchemeName);
        return new HttpHost(aHostname, aPort, aSchemeName);
    }

    /**
     * URL.getPort returns -1 when the URL has no explicit port, and HttpHost takes -1 to mean the
     * scheme's default port.
     */
    protected HttpHost createHttpHost(URL aURL) {
        return createHttpHost(aURL.getHost(), aURL.getPort(), aURL.getProtocol());
    }

    /**
     * Called once per successful execute with the raw HttpResponse; its entity is not read in this
     * class before the call.
     */
    protected abstract CHttpResponse createHttpResponse(HttpResponse aHttpResponse);

    public CHttpResponse delete(String aUrlString) {
        traceMethod(METHOD_DELETE, aUrlString, null);
        return execute(METHOD_DELETE, aUrlString, new CHttpDelete(aUrlString));
    }

    public void destroy() {
    }

    /**
     * Returns 1 when the attribute exists and a line was written and 0 otherwise, so callers sum
     * the results to get a count.
     */
    protected int dumpAttrInSB(StringBuilder aSB, String aAttName, HttpContext aContext) {
        Object wAttValue = aContext.getAttribute(aAttName);
        if (wAttValue != null) {
            aSB.append('\n');
            aSB.append(' ');
            aSB.append('-');
            aSB.append(' ');
            aSB.append(aAttName);
            aSB.append('=');
            aSB.append('[');
            aSB.append(wAttValue.toString());
            aSB.append(']');
            return 1;
        }
        return 0;
    }

    /**
     * Always writes one line and returns 1, so a header count equals the number of headers.
     */
    protected int dumpHeaderInSB(StringBuilder aSB, Header aHeader) {
        aSB.append('\n');
        aSB.append(' ');
        aSB.append('-');
        aSB.append(' ');
        aSB.append(aHeader.getName());
        aSB.append('=');
        aSB.append('[');
        aSB.append(aHeader.getValue());
        aSB.append(']');
        return 1;
    }

    /**
     * Same pattern as dumpAttrInSB: 1 for a written non-null parameter, 0 for an absent one.
     */
    protected int dumpParamInSB(StringBuilder aSB, String aParamName, HttpParams aParams) {
        Object wParamValue = aParams.getParameter(aParamName);
        if (wParamValue != null) {
            aSB.append('\n');
            aSB.append(' ');
            aSB.append('-');
            aSB.append(' ');
            aSB.append(aParamName);
            aSB.append('=');
            aSB.append('[');
            aSB.append(wParamValue.toString());
            aSB.append(']');
            return 1;
        }
        return 0;
    }

    protected CHttpResponse execute(String aMethod, String aUrlString, HttpRequest aHttpRequest) {

        try {
            // Rejects only a null or empty string; bad syntax is caught later by new URL, and both
            // failures end up wrapped by the catch below.
            validUrl(aMethod, aUrlString);
            // The stored headers are applied on every request, not only the first one.
            if (pListHeader != null) {
                if (pListHeader.size() != 0) {
                    for (String key : pListHeader.keySet()) {
                        String value = pListHeader.get(key);
                        aHttpRequest.setHeader(key, value);
                    }
                }
            }

            // getProxyInfos may return null, in which case traceExecute prints nothing.
            traceExecute(aHttpRequest, getProxyInfos());

            URL wURL = new URL(aUrlString);
            CNTLMHttpClient wNTLMHttpClient;
            if (isHostSameAsLastOne(wURL) && hasLastNTLMHttpClient()) //Look at to know if you can reuse the proxy connection 
            {
                wNTLMHttpClient = getLastNTLMHttpClient();
            } else {
                wNTLMHttpClient = newNTLMHttpClient(wURL);
            }
            // Recorded before the request runs, so even a failed request becomes the reference
            // host for the next call; a newly made client was already stored by newNTLMHttpClient.
            setLastUrl(wURL);
            HttpHost wHttpHostTarget = createHttpHost(wURL);
            // The timer brackets only the network call, so the traced duration leaves out client
            // setup and header copying.
            CTraceTimer wTraceTimer = new CTraceTimer();
            wTraceTimer.start();
            HttpResponse wHttpResponse = wNTLMHttpClient.execute(wHttpHostTarget, aHttpRequest);
            wTraceTimer.stop();
            traceExecuteAfter(wNTLMHttpClient, aHttpRequest, wTraceTimer, wHttpResponse);
            return createHttpResponse(wHttpResponse);

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public CHttpResponse get(String aUrlString) {
        traceMethod(METHOD_GET, aUrlString, null);
        return execute(METHOD_GET, aUrlString, new HttpGet(aUrlString));
    }

    /**
     * Null before the first request, which callers such as addParamsInSB report as -1.
     */
    private HttpParams getCurrentParameters() {
        return hasLastNTLMHttpClient() ? getLastNTLMHttpClient().getParams() : null;
    }

    /**
     * Reads a parameter of the last client's HttpParams, not a request header; null before any
     * request or when that parameter is unset.
     */
    public Object getHeaderParam(String aName) {
        return hasLastNTLMHttpClient() ? getLastNTLMHttpClient().getParams().getParameter(aName) : null;
    }

    public HttpHost getHttpHostProxy() {
        return pHttpHostProxy;
    }

    private CNTLMHttpClient getLastNTLMHttpClient() {
        return pLastNTLMHttpClient;
    }

    private URL getLastUrl() {
        return pLastUrl;
    }

    /**
     * Each call reads the install parameters again and builds a new CProxyInfos; any failure
     * becomes null, and callers then go on without a proxy.
     */
    private IProxyInfos getProxyInfos() {
        try {
            CInstallParams wInstallParams = CInstallParams.getInstallParams(null);
            IProxyInfos wProxyInfos = new CProxyInfos(wInstallParams);
            return wProxyInfos;
        } catch (Exception e) {

            return null;
        }

    }

    private boolean hasLastNTLMHttpClient() {
        return getLastNTLMHttpClient() != null;
    }

    private boolean hasLastUrl() {
        return getLastUrl() != null;
    }

    /**
     * The proxy is declared by putting it in the client's http.route.default-proxy parameter;
     * credentials are registered only for the proxy's host and port, never for the target host.
     */
    private boolean initProxy(CNTLMHttpClient aNTLMHttpClient, IProxyInfos aProxyInfos) {
        AuthScope wProxyscope;

        Credentials wCredentials = null;
        boolean wHasProxyDefined = aProxyInfos.hasProxyDefined();
        if (wHasProxyDefined) {

            // The proxy is always reached with the "http" scheme, whatever the scheme of the
            // target URL.
            pHttpHostProxy = createHttpHost(aProxyInfos.getProxyHost(), aProxyInfos.getIntProxyPort(), "http");
            aNTLMHttpClient.getParams().setParameter("http.route.default-proxy", pHttpHostProxy);
            if (aProxyInfos.hasProxyAuthorization()) {
                wProxyscope = new AuthScope(aProxyInfos.getProxyHost(), aProxyInfos.getIntProxyPort());
                // The NTLM flag picks NTCredentials with workstation and domain; otherwise plain
                // user and password credentials are used.
                if (aProxyInfos.isProxyNtlmOn()) {
                    wCredentials = new NTCredentials(aProxyInfos.getProxLogin(), aProxyInfos.getProxyPassword(),
                            aProxyInfos.getProxyNtlmWorkstation(), aProxyInfos.getProxyNtlmDomain());

                } else {
                    wCredentials = new UsernamePasswordCredentials(aProxyInfos.getProxLogin(),
                            aProxyInfos.getProxyPassword());
                }

                // When no authorization is configured, wCredentials stays null, and traceInitProxy
                // reports that.
                aNTLMHttpClient.getCredentialsProvider().setCredentials(wProxyscope, wCredentials);
            }
        }
        traceInitProxy(aNTLMHttpClient, aProxyInfos, wCredentials);
        return wHasProxyDefined;
    }

    public boolean isChunkedMode() {
        return pChunkedMode;
    }

    /**
     * String.equals is case-sensitive, so a previous host "A" and a new host "a" do not match and
     * a new client is built.
     */
    private boolean isHostSameAsLastOne(URL aURL) {
        return hasLastUrl() && getLastUrl().getHost().equals(aURL.getHost());
    }

    /**
     * getProxyInfos runs up to three times here, and each run builds a fresh object from the
     * install parameters. The client is stored as the last one before any request is made with it.
     */
    private CNTLMHttpClient newNTLMHttpClient(URL wURL) {
        CNTLMHttpClient wNTLMHttpClient = new CNTLMHttpClient();
        // The null check comes first, so a failed proxy lookup falls through to the untraced
        // no-proxy branch instead of failing.
        if (getProxyInfos() != null && getProxyInfos().isProxyRequired(wURL)) {
            initProxy(wNTLMHttpClient, getProxyInfos());
        } else {
            traceDontInitProxy(getProxyInfos(), wURL);
        }
        traceInitHttpClient(wNTLMHttpClient);
        setLastNTLMHttpClient(wNTLMHttpClient);
        return wNTLMHttpClient;
    }

    /**
     * Raw bytes default to binary/octet-stream with no charset added.
     */
    public CHttpResponse post(String aUrlString, byte[] aData) {
        return post(aUrlString, aData, MIME_BINARY);
    }

    /**
     * Traced before the content type is checked, so a rejected call still shows up in the trace
     * with its byte count.
     */
    public CHttpResponse post(String aUrlString, byte[] aData, String aContentType) {
        traceMethod(METHOD_POST, aUrlString, aData);
        validContentType(aContentType);
        HttpEntity wHttpEntity = buidEntityToSend(aData, aContentType, NO_ENCODING);
        return post(aUrlString, wHttpEntity);
    }

    /**
     * Shared by both public POST paths once the entity is ready; execute performs the URL check.
     */
    private CHttpResponse post(String aUrlString, HttpEntity aHttpEntity) {
        HttpPost wHttpPost = new HttpPost(aUrlString);
        wHttpPost.setEntity(aHttpEntity);
        return execute(METHOD_POST, aUrlString, wHttpPost);
    }

    /**
     * Through the next overload this becomes text/plain encoded as UTF-8, so the header reads
     * "text/plain; charset=UTF-8".
     */
    public CHttpResponse post(String aUrlString, String aData) {
        return post(aUrlString, aData, MIME_TEXT_PLAIN);
    }

    public CHttpResponse post(String aUrlString, String aData, String aContentType) {
        return post(aUrlString, aData, aContentType, "UTF-8");
    }

    /**
     * The string is turned into bytes with aContentEncoding, and the same name is sent as the
     * charset of the Content-Type header. An unknown encoding name fails in getBytes and comes out as a
     * RuntimeException.
     */
    public CHttpResponse post(String aUrlString, String aData, String aContentType,
            String aContentEncoding) {
        // The content-type check runs inside the try, so its RuntimeException is wrapped again and
        // the caller gets a RuntimeException caused by a RuntimeException.
        try {
            validContentType(aContentType);
            HttpEntity wHttpEntity = buidEntityToSend(aData.getBytes(aContentEncoding),
                    withCharset(aContentType, aContentEncoding), NO_ENCODING);
            return post(aUrlString, wHttpEntity);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same default type as the byte POST: binary/octet-stream.
     */
    public CHttpResponse put(String aUrlString, byte[] aData) {
        return put(aUrlString, aData, MIME_BINARY);
    }

    /**
     * Like the byte POST: traced first, then the type is checked, then the entity is built without
     * a charset.
     */
    public CHttpResponse put(String aUrlString, byte[] aData, String aContentType) {
        traceMethod(METHOD_PUT, aUrlString, aData);
        validContentType(aContentType);
        HttpEntity wHttpEntity = buidEntityToSend(aData, aContentType, NO_ENCODING);
        return put(aUrlString, wHttpEntity);
    }

    /**
     * Shared by both public PUT paths once the entity is ready.
     */
    private CHttpResponse put(String aUrlString, HttpEntity aHttpEntity) {
        HttpPut wHttpPut = new HttpPut(aUrlString);
        wHttpPut.setEntity(aHttpEntity);
        return execute(METHOD_PUT, aUrlString, wHttpPut);
    }

    /**
     * Becomes text/plain in UTF-8 through the next overload.
     */
    public CHttpResponse put(String aUrlString, String aData) {
        return put(aUrlString, aData, MIME_TEXT_PLAIN);
    }

    public CHttpResponse put(String aUrlString, String aData, String aContentType) {
        return put(aUrlString, aData, aContentType, "UTF-8");
    }

    public CHttpResponse put(String aUrlString, String aData, String aContentType,
            String aContentEncoding) {
        try {
            // Traced before encoding, so DataSize is the String length in chars, not in bytes; for
            // example "é" is traced as 1 but sent as 2 UTF-8 bytes.
            traceMethod(METHOD_PUT, aUrlString, aData);
            validContentType(aContentType);
            // A null aData throws NullPointerException in getBytes, and the catch below wraps it.
            HttpEntity wHttpEntity = buidEntityToSend(aData.getBytes(aContentEncoding),
                    withCharset(aContentType, aContentEncoding), NO_ENCODING);
            return put(aUrlString, wHttpEntity);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Affects only entities built after this call; requests already built keep their setting.
     */
    public void setChunkedModeOff() {
        pChunkedMode = false;
    }

    /**
     * The check ignores case. "text/xml" with "UTF-8" becomes "text/xml; charset=UTF-8", while
     * "text/xml; Charset=ISO-8859-1" is returned unchanged even though the bytes are still encoded
     * with aCharset.
     */
    private static String withCharset(String aContentType, String aCharset) {
        return aContentType.toLowerCase().contains("charset=") ? aContentType
                : aContentType + "; charset=" + aCharset;
    }

    /**
     * Non-Chunked mode is the default mode
     *
     * @deprecated
     */
    @Deprecated
    public void setChunkedModeOn() {
        // Like setChunkedModeOff, this takes effect only when the next entity is built.
        pChunkedMode = true;
    }

    /**
     * The next initProxy on a proxied client replaces this value.
     */
    public void setHttpHostProxy(HttpHost pHttpHostProxy) {
        this.pHttpHostProxy = pHttpHostProxy;
    }

    private void setLastNTLMHttpClient(CNTLMHttpClient aLastNTLMHttpClient) {
        this.pLastNTLMHttpClient = aLastNTLMHttpClient;
    }

    private void setLastUrl(URL aLastUrl) {
        this.pLastUrl = aLastUrl;
    }

    /**
     * Takes the context from the client itself; when no listed attribute is set, the count line is
     * built but nothing is traced.
     */
    protected void traceContextInTB(ITracer aTB, CNTLMHttpClient aNTLMHttpClient) {
        StringBuilder wSBp = new StringBuilder(256);
        int wIc = 0;
        int wMaxc = CNAMES.length;
        int wNbAttrs = 0;
        HttpContext wHttpContext = aNTLMHttpClient.getHttpContext();
        if (wHttpContext != null) {
            for (; wIc < wMaxc; wIc++) {
                wNbAttrs += dumpAttrInSB(wSBp, CNAMES[wIc], wHttpContext);
            }
            if (wNbAttrs > 0) {
                wSBp.append('\n');
            }
        }
        // The count line goes after the attribute lines, so it is output only together with them.
        wSBp.append("HttpContextAttrs=" + wNbAttrs);
        if (wNbAttrs > 0) {
            aTB.trace(wSBp);
        }
    }

    public ITracer getTracer() {
        return pTracer;
    }

    /**
     * Port goes in as concatenated text because the two-argument trace form is used only for
     * string values here.
     */
    protected void traceCreateHttpHost(String aHostname, int aPort, String aSchemeName) {
        ITracer wTracer = getTracer();
        if (wTracer != null) {
            wTracer.trace("createHttpHost");
            wTracer.trace("Hostname", aHostname);
            wTracer.trace("Port =" + aPort);
            wTracer.trace("SchemeName", aSchemeName);
        }
    }

    /**
     * aProxyInfos may be null here and is not read, which is why newNTLMHttpClient can pass a
     * failed lookup.
     */
    protected void traceDontInitProxy(IProxyInfos aProxyInfos, URL aURL) {
        ITracer wTracer = getTracer();
        if (wTracer != null) {
            wTracer.trace("dontInitProxy");
            wTracer.trace("Host", aURL.getHost());
        }
    }

    /**
     * Prints nothing when the proxy lookup failed, even if a tracer exists; only flags are
     * printed, never proxy credentials.
     */
    protected void traceExecute(HttpRequest aHttpRequest, IProxyInfos aProxyInfos) {
        if (aProxyInfos != null) {
            ITracer wTracer = getTracer();
            if (wTracer != null) {
                wTracer.trace("execute");
                wTracer.trace("BEFORE");
                wTracer.trace("Method", aHttpRequest.getRequestLine().getMethod());
                wTracer.trace("Uri", aHttpRequest.getRequestLine().getUri());
                wTracer.trace("HasProxyDefined " + aProxyInfos.hasProxyDefined());
                if (aProxyInfos.hasProxyDefined()) {
                    wTracer.trace("HasProxyCredential " + aProxyInfos.hasProxyAuthorization());
                }
                if (aProxyInfos.hasProxyExcludes()) {
                    wTracer.trace("HasProxyExcludes" + aProxyInfos.hasProxyExcludes());
                }
            }
        }
    }

    /**
     * A missing status line is traced as status -1 with reason "???". The dumps follow in a fixed
     * order: response params, request params, request headers, then client context.
     */
    protected void traceExecuteAfter(CNTLMHttpClient aNTLMHttpClient, HttpRequest aHttpRequest,
            CTraceTimer aTraceTimer, HttpResponse aHttpResponse) {
        ITracer wTracer = getTracer();
        if (wTracer != null) {
            wTracer.trace("execute");
            wTracer.trace("AFTER");
            wTracer.trace("Status ="
                    + (aHttpResponse.getStatusLine() != null ? aHttpResponse.getStatusLine()
                            .getStatusCode() : -1));
            wTracer.trace("ReasonPhrase",
                    (aHttpResponse.getStatusLine() != null ? aHttpResponse.getStatusLine()
                            .getReasonPhrase() : "???"));
            wTracer.trace("Duration", aTraceTimer.getFormatedDuration());
            traceResponseParamsInTB(wTracer, aHttpResponse);
            traceRequestParamsInTB(wTracer, aHttpRequest);
            traceRequestHeadersInTB(wTracer, aHttpRequest);
            traceContextInTB(wTracer, aNTLMHttpClient);

        }
    }

    /**
     * If tracing itself throws, the original exception is printed to standard output instead, so a
     * trace failure never masks it.
     */
    protected void traceExecuteException(HttpRequest aHttpRequest, Exception e) {
        try {
            ITracer wTracer = getTracer();
            if (wTracer != null) {
                wTracer.trace("execute");
                wTracer.trace("EXCEPTION");
                wTracer.trace(e.getMessage());
            }
        } catch (Throwable wTrowable) {
            System.out.println(CException.eInString(e));
        }
    }

    /**
     * Follows the same pop, append, push sequence as the other buffer-based helpers; the buffer
     * has to be pushed back for the tracer to get it again.
     */
    protected void traceInitHttpClient(CNTLMHttpClient aNTLMHttpClient) {
        ITracer wTracer = getTracer();
        if (wTracer != null) {
            CTraceBuffer wTB = wTracer.popTraceBuffer();
            wTB.appendMethodName("newNTLMHttpClient");
            addParamsInTB(wTB, aNTLMHttpClient.getParams());
            wTracer.pushTraceBuffer(wTB);
        }
    }

    /**
     * Logs only the principal name of the credentials, never the password.
     */
    protected void traceInitProxy(CNTLMHttpClient aNTLMHttpClient, IProxyInfos aProxyInfos,
            Credentials aProxyCredentials) {
        ITracer wTracer = getTracer();
        if (wTracer != null) {
            CTraceBuffer wTB = wTracer.popTraceBuffer();
            wTB.appendMethodName("initProxy");
            wTB.appendDescr("hasProxyDefined", aProxyInfos.hasProxyDefined());
            if (aProxyInfos.hasProxyDefined()) {
                wTB.appendDescr("HttpHostProxy", (pHttpHostProxy != null ? (pHttpHostProxy.getHostName()
                        + ':' + pHttpHostProxy.getPort()) : "HttpHostProxy is null"));
                wTB.appendDescr("HasProxyAuthorization", aProxyInfos.hasProxyAuthorization());
                if (aProxyInfos.hasProxyAuthorization()) {
                    wTB.appendDescr("CredentialsPrincipalName",
                            (aProxyCredentials != null ? aProxyCredentials.getUserPrincipal()
                                    .getName() : "ProxyCreds is null"));
                }
                wTB.appendDescr("hasProxyExcludes", aProxyInfos.hasProxyExcludes());
            }
            wTracer.pushTraceBuffer(wTB);
        }
    }

    /**
     * DataSize is the content length for an HttpEntity, the char count for a String, the array
     * length for byte[], and -1 for any other type.
     */
    protected void traceMethod(String aHttpMethod, String aUrlString, Object aData) {
        ITracer wTracer = getTracer();
        if (wTracer != null) {
            CTraceBuffer wTB = wTracer.popTraceBuffer();
            wTB.appendMethodName(aHttpMethod.toLowerCase());
            wTB.appendDescr("Method", aHttpMethod);
            wTB.appendDescr("UrlString", aUrlString);
            wTB.appendDescr("Data", (aData != null ? aData.getClass().getSimpleName() : "no data"));
            if (aData != null) {
                long wDataSize = -1;
                if (aData instanceof HttpEntity) {
                    wDataSize = ((HttpEntity) aData).getContentLength();
                } else if (aData instanceof String) {
                    wDataSize = ((String) aData).length();
                } else if (aData instanceof byte[]) {
                    wDataSize = ((byte[]) aData).length;
                }
                wTB.appendDescr("DataSize", wDataSize);
            }
            wTracer.pushTraceBuffer(wTB);
        }
    }

    /**
     * Each header is counted, so wNbHearders equals the header count, and the block is traced only
     * when there is at least one header.
     */
    protected void traceRequestHeadersInTB(ITracer aTB, HttpRequest aHttpRequest) {
        Header[] wHeaders = aHttpRequest.getAllHeaders();
        int wIh = 0;
        int wMaxh = wHeaders.length;
        int wNbHearders = 0;

        StringBuilder wSBh = new StringBuilder(256);
        for (; wIh < wMaxh; wIh++) {
            wNbHearders += dumpHeaderInSB(wSBh, wHeaders[wIh]);
        }

        if (wNbHearders > 0) {
            wSBh.append('\n');
        }
        // The leading newline sets the count line apart from the header lines above it.
        wSBh.append("\nHttpRequestHeaders=" + wNbHearders);
        if (wNbHearders > 0) {
            aTB.trace(wSBh);
        }

    }

    /**
     * Uses the same PNAMES list as the client dump but reads the request's own params.
     */
    protected void traceRequestParamsInTB(ITracer aTB, HttpRequest aHttpRequest) {
        int wIp = 0;
        int wMaxp = PNAMES.length;
        int wNbParams = 0;
        StringBuilder wSBp = new StringBuilder(256);
        for (; wIp < wMaxp; wIp++) {
            wNbParams += dumpParamInSB(wSBp, PNAMES[wIp], aHttpRequest.getParams());
        }
        if (wNbParams > 0) {
            wSBp.append('\n');
        }
        wSBp.append("\nHttpRequestParams=" + wNbParams);
        if (wNbParams > 0) {
            aTB.trace(wSBp);
        }
    }

    /**
     * Same dump as for the request, applied to the params attached to the response.
     */
    protected void traceResponseParamsInTB(ITracer aTB, HttpResponse aHttpResponse) {
        int wIp = 0;
        int wMaxp = PNAMES.length;
        int wNbParams = 0;
        StringBuilder wSBp = new StringBuilder(256);
        for (; wIp < wMaxp; wIp++) {
            wNbParams += dumpParamInSB(wSBp, PNAMES[wIp], aHttpResponse.getParams());
        }
        if (wNbParams > 0) {
            wSBp.append('\n');
        }
        wSBp.append("\nHttpResponseParams=" + wNbParams);
        if (wNbParams > 0) {
            aTB.trace(wSBp);
        }
    }

    /**
     * Rejects a null or empty type with a RuntimeException that carries an empty message; any
     * other text is accepted without checking.
     */
    private void validContentType(String aContentType) {
        if (aContentType == null || aContentType.length() == 0) {
            String wMess = "";
            throw new RuntimeException(wMess);
        }
    }

    /**
     * aMethod is not read; only a null or empty string is rejected.
     */
    private void validUrl(String aMethod, String aUrlString) {
        if (aUrlString == null || aUrlString.length() == 0) {
            String wMess = "";
            throw new RuntimeException(wMess);
        }
    }
}
