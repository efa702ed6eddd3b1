/*
 * Sends HTTP DELETE, GET, POST and PUT requests through a CNTLMHttpClient, using proxy settings
 * and proxy credentials read from the X3 service configuration, and wraps each raw response
 * through the subclass hook createHttpResponse. The public verb methods trace the call and check
 * the content type. For POST and PUT they wrap the payload in a byte-array entity, then all four
 * go through execute. execute checks the URL, reuses the last client when the host matches the
 * previous request (or builds a new one), times the call and traces before and after. The last
 * URL, last client, proxy host and chunked flag are instance state shared by every call, so one
 * instance is not meant for concurrent use. Every trace method that pops a buffer only builds it
 * when debug tracing is on or a report is open.
 */
package com.zenvonor.x3.runtime.bundle.httpclient;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTraceTimer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CResources;
import com.ixvodex.util.CStringFacilities;
import com.zenvonor.x3.shared.bundles.CProxyInfos;
import com.zenvonor.x3.shared.bundles.CToolObject;
import com.zenvonor.x3.shared.bundles.IHttpClient;
import com.zenvonor.x3.shared.bundles.IHttpResponse;
import com.zenvonor.x3.shared.bundles.services.IServiceConfig;

import java.net.URL;
import java.util.Map;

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

public abstract class CHttpClientAbstract extends CToolObject implements IHttpClient
{

    /**
     * Resource keys resolved through getHttpClientResources into localized messages for the
     * exceptions thrown by validContentType and validUrl.
     */
    private static final String MESS_NOCT         = "error.httpcli.no.ct";
    private static final String MESS_NOURL        = "error.httpcli.no.url";

    /**
     * Method names passed to traceMethod and execute; execute only uses them in the missing-URL
     * message, since the real verb comes from the request object.
     */
    private static final String METHOD_DELETE     = "DELETE";
    private static final String METHOD_GET        = "GET";
    private static final String METHOD_POST       = "POST";
    private static final String METHOD_PUT        = "PUT";

    /**
     * Default content types used by the overloads that take no content type: byte arrays go as
     * binary, strings as plain text.
     */
    private static final String MIME_BINARY       = "binary/octet-stream";
    private static final String MIME_TEXT_PLAIN   = "text/plain";
    
    /**
     * Passed as the content encoding by every caller of buidEntityToSend here; buidEntityToSend
     * compares against it by reference, so only a different argument would set a Content-Encoding.
     */
    private static final String NO_ENCODING       = null;
    
    /** @category Fields */
    private Map<String, String>      pListHeader    = null;
    /**
     * @category Fields
     * HttpContext Attributes
     */
    protected  String[]              CNAMES         = { "http.cookiespec-registry", "http.authscheme-registry",
    	"http.cookie-store",
    	"http.cookie-spec", "http.cookie-origin", "http.auth.credentials-provider", "http.auth.target-scope",
    	"http.auth.proxy-scope", "http.auth.scheme-pref", "http.user-token"                            };
    /**
     * @category Fields
     *           Input data chunked mode
     */
    private boolean                  pChunkedMode   = false;
    /**
     * @category Fields
     *           Resources for messages
     */
    protected CResources             pHttpClientResources;
    /**
     * @category Fields
     *           Proxy host definition
     */
    protected HttpHost               pHttpHostProxy;
    /**
     * @category Fields
     * HttpParams Names
     */
    protected  String[]              PNAMES         = { "http.protocol.version", "http.protocol.element-charset",
    	"http.protocol.content-charset", "http.useragent", "http.origin-server",
    	"http.protocol.strict-transfer-encoding", "http.protocol.expect-continue", "http.protocol.wait-for-continue",
    	"http.socket.timeout", "http.tcp.nodelay", "http.socket.buffer-size",
    	"http.socket.linger", "http.connection.timeout", "http.connection.stalecheck",
    	"http.connection.max-line-length", "http.connection.max-header-count", "http.route.default-proxy",
    	"http.route.local-address", "http.route.forced-route", "http.connection-manager.factory-class-name",
    	"http.connection-manager.factory-class-name", "http.protocol.handle-redirects", "http.protocol.reject-relative-redirect",
    	"http.protocol.max-redirects", "http.protocol.allow-circular-redirects", "http.protocol.handle-authentication",
    	"http.protocol.cookie-policy", "http.virtual-host", "http.default-headers", "http.default-host"    };

    /**
     * @category Fields
     *           X3 Service configuration
     */
    protected IServiceConfig         pServiceConfig;
    
    /**
     * 
     * @throws Exception
     * 
     * @category Constructor
     */
    protected CHttpClientAbstract() throws Exception
    {
        // Resources are loaded before the config because later validation messages rely on them.
        // traceInstanciate runs last so the trace sees both fields set.
        pHttpClientResources = getHttpClientResources();
        pServiceConfig = getServiceConfig();
        
        traceInstanciate();
    }
    
    /**
     * Adds the last client's parameters to a description only once a client exists, so before the
     * first request the builder is returned unchanged.
     */
    public StringBuilder addDescrInSB(StringBuilder aSB)
    {
        if (hasLastNTLMHttpClient()) addParamsInSB(aSB, getCurrentParameters());
        return aSB;
    }

    /**
     * Writes a "HttpClientParams" count followed by one " - name=[value]" line per non-null listed
     * parameter. When aHttpParams is null the count is written as -1 and nothing else is added.
     * Example: if only the timeout and the user agent are set, the count is 2 and two lines
     * follow.
     */
    protected StringBuilder addParamsInSB(StringBuilder aSB, HttpParams aHttpParams)
    {
        int     wMax      = PNAMES.length;
        int     wI        = 0;
        int     wNbParams = -1;
        StringBuilder wSB = null;
        
        if (aHttpParams != null)
        {
            wNbParams = 0;
            wSB       = new StringBuilder(256);
            
            if (aHttpParams != null)
            {
                while (wI < wMax) wNbParams += dumpParamInSB(wSB, PNAMES[wI++], aHttpParams);
            }
        }
        // The -1 sentinel stays visible here, so a trace shows "no params object" differently from
        // "params object with nothing set" (0).
        CStringFacilities.addInStringDescr(aSB, "HttpClientParams", wNbParams);
        if (wNbParams > 0) aSB.append(wSB);
        return aSB;
    }

    /**
     * Trace-buffer twin of addDescrInSB, with the same condition on an existing last client.
     */
    public CTraceBuffer addDescrInTB(CTraceBuffer aTB)
    {
        if (hasLastNTLMHttpClient()) addParamsInTB(aTB, getCurrentParameters());
        return aTB;
    }
    
    /**
     * Same counting and -1 sentinel as addParamsInSB, but the result goes into a trace buffer. It
     * is also used by traceInitHttpClient for a freshly built client.
     */
    protected CTraceBuffer addParamsInTB(CTraceBuffer aTB, HttpParams aHttpParams)
    {
        int     wMax      = PNAMES.length;
        int     wI        = 0;
        int     wNbParams = -1;
        StringBuilder wSB = null;
        
        if (aHttpParams != null)
        {
            wNbParams = 0;
            wSB       = new StringBuilder(256);
            
            if (aHttpParams != null)
            {
                while (wI < wMax) wNbParams += dumpParamInSB(wSB, PNAMES[wI++], aHttpParams);
            }
        }
        aTB.appendDescr("HttpClientParams", wNbParams);
        if (wNbParams > 0) aTB.append(wSB);
        return aTB;
    }

    /**
     * Builds the in-memory request body for POST and PUT. The chunked flag is read at this moment,
     * so a later change to the chunked mode only affects entities built after it.
     */
    private HttpEntity buidEntityToSend(byte[] aData, String aContentType, String aContentEncoding)
    {
        ByteArrayEntity     wReqEntity;           // Http Request entity
        
        wReqEntity = new ByteArrayEntity(aData);
        wReqEntity.setContentType(aContentType);
        wReqEntity.setChunked(isChunkedMode());
        // Reference comparison: a Content-Encoding header is only set when the caller passes
        // something other than the NO_ENCODING constant.
        if (aContentEncoding != NO_ENCODING) wReqEntity.setContentEncoding(aContentEncoding);
        return wReqEntity;
    }
    
    /**
     * Every host object, both target and proxy, is built here so that each creation is traced with
     * its name, port and scheme.
     */
    protected HttpHost createHttpHost(String aHostname, int aPort, String aSchemeName) throws Exception
    {
        traceCreateHttpHost(aHostname, aPort, aSchemeName);
        return new HttpHost(aHostname, aPort, aSchemeName);
    }

    protected HttpHost createHttpHost(URL aURL) throws Exception
    {
        return createHttpHost(aURL.getHost(), aURL.getPort(), aURL.getProtocol());
    }

    /**
     * 
     * @param aUrlString String target URL 
     * @return IHttpResponse Http client response
     * @throws Exception
     */
    public IHttpResponse delete(String aUrlString) throws Exception
    {
        // Traced before execute checks the URL, so a null or empty URL still leaves a trace of the
        // attempt. Note that the CHttpDelete request is built from the URL before that check.
        traceMethod(METHOD_DELETE, aUrlString, null);
        return execute(METHOD_DELETE, aUrlString, new CHttpDelete(aUrlString));
    }
 
    /**
     * Appends "\n - name=[value]" for a context attribute that is set and returns 1, or returns 0
     * when it is absent. Callers add up these returns to get the count they print.
     */
    protected int dumpAttrInSB(StringBuilder aSB, String aAttName, HttpContext aContext)
    {
        Object  wAttValue;
        
        wAttValue = aContext.getAttribute(aAttName);
        if  (wAttValue != null)
        {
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
     * Unlike the parameter and attribute dumps this always returns 1, because every header passed
     * in exists. The header count is therefore the array length.
     */
    protected int dumpHeaderInSB(StringBuilder aSB, Header aHeader)
    {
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
     * Example: a parameter "http.socket.timeout" holding 30000 appends "\n -
     * http.socket.timeout=[30000]" and returns 1; a missing parameter appends nothing and returns
     * 0.
     */
    protected int dumpParamInSB(StringBuilder aSB, String aParamName, HttpParams aParams)
    {
        Object  wParamValue;
        
        wParamValue = aParams.getParameter(aParamName);
        if  (wParamValue != null)
        {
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
    
    /**
     * @category Fields
     *           Last used URL
     */
    private URL                      pLastUrl           = null;
    
    /**
     * Set by execute only after the client has been chosen, so the host check always compares with
     * the request before this one.
     */
    private void setLastUrl(URL aLastUrl)
    {
        pLastUrl = aLastUrl;
    }

    private boolean hasLastUrl()
    {
        return getLastUrl() != null;
    }

    private URL getLastUrl()
    {
        return pLastUrl;
    }
    
    /**
     * Client created for the most recent new host. It is kept across calls with its cookies,
     * context and credentials, and its parameters feed addDescrInSB, addDescrInTB and
     * getHeaderParam.
     */
    private CNTLMHttpClient         pLastNTLMHttpClient = null;
    
    private void setLastNTLMHttpClient(CNTLMHttpClient aLastNTLMHttpClient)
    {
        pLastNTLMHttpClient = aLastNTLMHttpClient;
    }

    private boolean hasLastNTLMHttpClient()
    {
        return getLastNTLMHttpClient() != null;
    }

    private CNTLMHttpClient getLastNTLMHttpClient()
    {
        return pLastNTLMHttpClient;
    }
    
    private boolean isHostSameAsLastOne(URL aURL)
    {
        return hasLastUrl() && getLastUrl().getHost().equals(aURL.getHost());
    }
    
    /**
     * The proxy decision is made from the URL that triggers the creation. Later requests to the
     * same host reuse this client with the same proxy setup. Registering the client as the last
     * one is the step that makes that reuse possible.
     */
    private CNTLMHttpClient newNTLMHttpClient(URL wURL) throws Exception
    {
        CNTLMHttpClient    wNTLMHttpClient;
        
        wNTLMHttpClient = new CNTLMHttpClient();
        if (getProxyInfos().isProxyRequired(wURL)) initProxy(wNTLMHttpClient, getProxyInfos());
        else traceDontInitProxy(getProxyInfos(), wURL);
        traceInitHttpClient(wNTLMHttpClient);
        setLastNTLMHttpClient(wNTLMHttpClient);
        return wNTLMHttpClient;
    }

    /**
     * Subclasses turn the raw HttpClient response into the bundle's IHttpResponse. It is called
     * only after the request succeeded and the after-trace was written.
     */
    abstract protected IHttpResponse createHttpResponse(HttpResponse aHttpResponse);

    /**
     * 
     * @param aMethod        String  Http method : POST, PUT, GET, DELETE
     * @param aUrlString     String  Target URL
     * @param aHttpRequest   HttpRequest 
     * @return               IHttpResponse Response
     * @throws Exception
     */
    protected IHttpResponse execute(String aMethod, String aUrlString, HttpRequest aHttpRequest) throws Exception
    { 
        // Order matters: URL check, before-trace, parsing, client choice, then recording the URL.
        // Recording it before the client choice would make the host check compare the URL with
        // itself.
        try
        {
            validUrl(aMethod, aUrlString);
            traceExecute(aHttpRequest, getProxyInfos());
            // A non-empty but malformed string makes this throw MalformedURLException, which goes
            // through the catch below like any other failure.
            URL             wURL               = new URL(aUrlString);
            // A new client is built when the host differs from the last request or when no client
            // exists yet, for example on the very first call.
            CNTLMHttpClient    wNTLMHttpClient = isHostSameAsLastOne(wURL) && hasLastNTLMHttpClient() ? getLastNTLMHttpClient() : newNTLMHttpClient(wURL);
            
            setLastUrl(wURL);
            HttpHost        wHttpHostTarget  = createHttpHost(wURL);
            CTraceTimer     wTraceTimer      = new CTraceTimer();
            
            // The timer covers only the network exchange of the client, not the tracing or the
            // response wrapping.
            wTraceTimer.start();
            HttpResponse    wHttpResponse    = wNTLMHttpClient.execute(wHttpHostTarget, aHttpRequest);
            wTraceTimer.stop();
            traceExecuteAfter(wNTLMHttpClient, aHttpRequest, wTraceTimer, wHttpResponse);
            return createHttpResponse(wHttpResponse);
        }
        catch (Exception e)
        {
            // The failure is traced and the same exception is rethrown unchanged.
            // traceExecuteException itself never throws, so it cannot replace the original error.
            traceExecuteException(aHttpRequest, e);
            throw e;
        }
    }
    
    /**
     * Read from the service configuration on each call rather than cached, so proxy data is
     * whatever the config holds at the time.
     */
    private CProxyInfos getProxyInfos()
    {
        return pServiceConfig.getProxyInfos();
    }

    /**
     * 
     * @param aUrlString String target URL
     * @return IHttpResponse Http client response
     * @throws Exception
     */
    @Override
    public IHttpResponse get(String aUrlString) throws Exception
    {
        // The GET request object is created from the raw string before validUrl runs inside
        // execute.
        traceMethod(METHOD_GET, aUrlString, null);
        return execute(METHOD_GET, aUrlString, new HttpGet(aUrlString));
    }
    
    /**
     * Null until a first client has been built; addParamsInSB and addParamsInTB turn that null
     * into the -1 count.
     */
    private HttpParams getCurrentParameters()
    {
        return hasLastNTLMHttpClient() ? getLastNTLMHttpClient().getParams() : null;
    }

    /**
     * Reads a value from the last client's HttpParams, not from any request header. It returns
     * null before the first request.
     */
    public Object getHeaderParam(String aName)
    {
        return hasLastNTLMHttpClient() ? getLastNTLMHttpClient().getParams().getParameter(aName) : null;
    }

    /**
     * Resources are looked up by the install language of the service config. The validation
     * methods call this again each time instead of reusing the field.
     */
    CResources getHttpClientResources()
    {
        String    wLang;

        wLang = getX3Context().getServiceConfig().getInstallLang();
        return getX3Context().getServiceResource().getResources(wLang);
    }

    IServiceConfig getServiceConfig()
    {
        return getX3Context().getServiceConfig();
    }

    /**
     * Sets the proxy as the default route of this client only, and registers credentials scoped to
     * the proxy host and port when authorization is configured. It returns whether a proxy was
     * defined; when none is, the client is left untouched and only the trace is written.
     */
    private boolean initProxy(CNTLMHttpClient aNTLMHttpClient, CProxyInfos aProxyInfos) throws Exception
    {
        AuthScope        wProxyscope;
        Credentials      wCredentials = null;
        boolean          wHasProxyDefined;
        
        wHasProxyDefined = aProxyInfos.hasProxyDefined();
        if (wHasProxyDefined)
        {
            // The proxy is always reached with the "http" scheme here. pHttpHostProxy is
            // overwritten each time a client is given a proxy.
            pHttpHostProxy   = createHttpHost(aProxyInfos.getProxyHost(), aProxyInfos.getIntProxyPort(), "http");
            aNTLMHttpClient.getParams().setParameter("http.route.default-proxy", pHttpHostProxy);
           
            if (aProxyInfos.hasProxyAuthorization())
            {
                wProxyscope      = new AuthScope(aProxyInfos.getProxyHost(), aProxyInfos.getIntProxyPort());
               
                // NTLM proxies get NT credentials with workstation and domain; any other proxy
                // gets plain user name and password credentials.
                if (aProxyInfos.isProxyNtlmOn())
                    wCredentials = new NTCredentials(aProxyInfos.getProxLogin(), aProxyInfos.getProxyPassword(), aProxyInfos.getProxyNtlmWorkstation(), aProxyInfos.getProxyNtlmDomain());
                else 
                   wCredentials = new UsernamePasswordCredentials(aProxyInfos.getProxLogin(), aProxyInfos.getProxyPassword());
                aNTLMHttpClient.getCredentialsProvider().setCredentials(wProxyscope, wCredentials);
            }
        }
        traceInitProxy(aNTLMHttpClient, aProxyInfos, wCredentials);
        return wHasProxyDefined;
    }
    
    /**
     * Traces why no proxy was applied: the target host and the proxy exclude list used in that
     * decision.
     */
    protected void traceDontInitProxy(CProxyInfos aProxyInfos, URL aURL) throws Exception
    {
        ITracer        wTracer;
        CTraceBuffer   wTB;
        boolean        wTraceDebugOn;
        boolean        wReportOpened;
        
        wTracer       = getTracer();
        wTraceDebugOn = wTracer.isTraceDebugOn();
        wReportOpened = isReportOpened();
        if (wReportOpened || wTraceDebugOn)
        {
            wTB       = wTracer.popTraceBuffer();
            wTB.appendMethodName("dontInitProxy");
            wTB.appendDescr("Host", new String[]{aURL.getHost()});
            aProxyInfos.getProxyExcludes().addDescrInTB(wTB);
            if (wTraceDebugOn) wTracer.trace(this, 9, wTB);
            if (wReportOpened) getReport().addTrace(this, wTB.toString());
            wTracer.pushTraceBuffer(wTB);
        }
    }
    
    /**
     * 
     * @return boolean True: input data are sent chunked
     */
    public boolean isChunkedMode()
    {
        return pChunkedMode;
    }

    /**
     * Post a byte array to give URL
     * @param aUrlString String target URL
     * @param aData      byte[] data to post
     * @return IHttpResponse Http client response
     * @throws Exception
     */
    public IHttpResponse post(String aUrlString, byte[] aData) throws Exception
    {
        return post(aUrlString, aData, MIME_BINARY);
    }

    /**
     * Byte data is sent as is: no charset is added to the content type and no Content-Encoding is
     * set. A null or empty content type throws before any request object is built.
     */
    public IHttpResponse post(String aUrlString, byte[] aData, String aContentType) throws Exception
    {
        traceMethod(METHOD_POST, aUrlString, aData);
        validContentType(aContentType);
        HttpEntity wHttpEntity = buidEntityToSend(aData, aContentType, NO_ENCODING);
        return post(aUrlString, wHttpEntity);
    }

    /**
     * Shared tail of the POST overloads: it wraps the entity in an HttpPost and hands it to
     * execute, which checks the URL.
     */
    private IHttpResponse post(String aUrlString, HttpEntity aHttpEntity) throws Exception
    {
        HttpPost        wHttpPost;              // Http Client pipe
        
        wHttpPost = new HttpPost(aUrlString);
        wHttpPost.setEntity(aHttpEntity);
        return execute(METHOD_POST, aUrlString, wHttpPost);
    }

    /**
     * Plain-text default. It goes through the three-argument overload, which then adds UTF-8.
     */
    public IHttpResponse post(String aUrlString, String aData) throws Exception
    {
        return post(aUrlString, aData, MIME_TEXT_PLAIN);
    }

    public IHttpResponse post(String aUrlString, String aData, String aContentType) throws Exception
    {
        return post(aUrlString, aData, aContentType, "UTF-8");
    }

    /**
     * Unlike the byte overload, the charset ends up both in the bytes and, through withCharset, in
     * the Content-Type header.
     */
    public IHttpResponse post(String aUrlString, String aData, String aContentType, String aContentEncoding) throws Exception
    {
        traceMethod(METHOD_POST, aUrlString, aData);
        
        validContentType(aContentType);
        // The string is turned into bytes with the given charset name, sent as the charset of the
        // content type. An unknown name throws before any request is made, and a null data string
        // throws before any tracing or validation of the URL.
        HttpEntity wHttpEntity = buidEntityToSend(aData.getBytes(aContentEncoding), withCharset(aContentType, aContentEncoding), NO_ENCODING);
        return post(aUrlString, wHttpEntity);
    }

    /**
     * Put a byte array to give URL
     * @param aUrlString String target URL
     * @param aData      byte[] data to put
     * @return IHttpResponse Http client response
     * @throws Exception
     */
    public IHttpResponse put(String aUrlString, byte[] aData) throws Exception
    {
        // Mirror of the POST overloads: binary content type by default, then the same validation
        // and entity building.
        return put(aUrlString, aData, MIME_BINARY);
    }

    public IHttpResponse put(String aUrlString, byte[] aData, String aContentType) throws Exception
    {
        traceMethod(METHOD_PUT, aUrlString, aData);
        validContentType(aContentType);
        HttpEntity wHttpEntity = buidEntityToSend(aData, aContentType, NO_ENCODING);
        return put(aUrlString, wHttpEntity);
    }

    /**
     * Shared tail of the PUT overloads, the same as the private post but with an HttpPut.
     */
    private IHttpResponse put(String aUrlString, HttpEntity aHttpEntity) throws Exception
    {
        HttpPut         wHttpPut;              // Http Client pipe
        
        wHttpPut = new HttpPut(aUrlString);
        wHttpPut.setEntity(aHttpEntity);
        return execute(METHOD_PUT, aUrlString, wHttpPut);
    }

    public IHttpResponse put(String aUrlString, String aData) throws Exception
    {
        return put(aUrlString, aData, MIME_TEXT_PLAIN);
    }

    /**
     * UTF-8 is the charset used when the caller gives a content type without one.
     */
    public IHttpResponse put(String aUrlString, String aData, String aContentType) throws Exception
    {
        return put(aUrlString, aData, aContentType, "UTF-8");
    }

    public IHttpResponse put(String aUrlString, String aData, String aContentType, String aContentEncoding) throws Exception
    {
        traceMethod(METHOD_PUT, aUrlString, aData);
        validContentType(aContentType);
        HttpEntity wHttpEntity = buidEntityToSend(aData.getBytes(aContentEncoding), withCharset(aContentType, aContentEncoding), NO_ENCODING);
        return put(aUrlString, wHttpEntity);
    }

    /**
     * Appends the charset unless the type already carries one, matched without regard to case.
     * Example: "application/json" with "UTF-8" gives "application/json; charset=UTF-8", while
     * "text/xml; Charset=ISO-8859-1" is returned unchanged.
     */
    private static String withCharset(String aContentType, String aCharset)
    {
        return aContentType.toLowerCase().contains("charset=") ? aContentType : aContentType + "; charset=" + aCharset;
    }

    
    /**
     * Input data not chunked
     */
    public void setChunkedModeOff()
    {
        // Only entities built after this call are affected; requests already built keep their
        // flag.
        pChunkedMode = false;
    }

    /**
     * Input data chunked
     */
    @Deprecated
    public void setChunkedModeOn()
    {
        // Sets the flag that buidEntityToSend copies into each later request entity, so the bodies
        // are sent with chunked transfer.
        pChunkedMode = true;
    }
    
    /**
     * Dumps the listed context attributes of the client. A client with no context still writes a
     * zero count, so the trace always has the "HttpContextAttrs" entry.
     */
    protected void traceContextInTB(CTraceBuffer aTB, CNTLMHttpClient aNTLMHttpClient) throws Exception
    {
        int                wIc, wMaxc, wNbAttrs;
        StringBuilder      wSBp;                       // String params
        HttpContext        wHttpContext;               // Http client context
        
        wSBp         = new StringBuilder(256);
        wMaxc        = CNAMES.length;
        wIc          = 0;
        wNbAttrs     = 0;
        wHttpContext = aNTLMHttpClient.getHttpContext();
        if (wHttpContext != null)
        {
            while (wIc < wMaxc) wNbAttrs  += dumpAttrInSB(wSBp, CNAMES[wIc++], wHttpContext);
            // The extra line break is added only when attribute lines follow, keeping an empty
            // dump on one line.
            if (wNbAttrs > 0) aTB.append('\n');
        }
        aTB.appendDescr("HttpContextAttrs", wNbAttrs);
        if (wNbAttrs > 0) aTB.append(wSBp);
    }
    
    /**
     * The trace is written before the HttpHost exists, so a failure in the constructor still
     * leaves the requested name, port and scheme in the trace.
     */
    protected void traceCreateHttpHost(String aHostname, int aPort, String aSchemeName) throws Exception
    {
        ITracer        wTracer;
        CTraceBuffer   wTB;
        boolean        wTraceDebugOn;
        boolean        wReportOpened;
        
        wTracer       = getTracer();
        wTraceDebugOn = wTracer.isTraceDebugOn();
        wReportOpened = isReportOpened();
        if (wReportOpened || wTraceDebugOn)
        {
            wTB       = wTracer.popTraceBuffer();
            wTB.appendMethodName("createHttpHost");
            wTB.appendDescr("Hostname", new String[]{aHostname});
            wTB.appendDescr("Port", aPort);
            wTB.appendDescr("SchemeName", new String[]{aSchemeName});
            if (wTraceDebugOn) wTracer.trace(this, 9, wTB);
            if (wReportOpened) getReport().addTrace(this, wTB.toString());
            wTracer.pushTraceBuffer(wTB);
        }
    }

    /**
     * Written before the URL is parsed and the client chosen. It records what will be sent: method
     * and URI from the request line, proxy flags, then the request parameters and headers.
     */
    protected void traceExecute(HttpRequest aHttpRequest, CProxyInfos aProxyInfos) throws Exception
    {
        ITracer        wTracer;
        CTraceBuffer   wTB;
        boolean        wTraceDebugOn;
        boolean        wReportOpened;
        
        wTracer       = getTracer();
        wTraceDebugOn = wTracer.isTraceDebugOn();
        wReportOpened = isReportOpened();
        if (wReportOpened || wTraceDebugOn)
        {
            wTB       = wTracer.popTraceBuffer();
            wTB.appendMethodName("execute");
            wTB.append("BEFORE");
            wTB.appendDescr("Method",  new String[]{aHttpRequest.getRequestLine().getMethod()});
            wTB.appendDescr("Uri",     new String[]{aHttpRequest.getRequestLine().getUri()});
            wTB.appendDescr("HasProxyDefined", aProxyInfos.hasProxyDefined());
            // Proxy credential and exclude flags are only traced when they apply, so their absence
            // in the trace means false.
            if (aProxyInfos.hasProxyDefined()) wTB.appendDescr("HasProxyCredential", aProxyInfos.hasProxyAuthorization());
            if (aProxyInfos.hasProxyExcludes()) wTB.appendDescr("HasProxyExcludes", aProxyInfos.hasProxyExcludes());
            traceRequestParamsInTB(wTB, aHttpRequest);
            traceRequestHeadersInTB (wTB, aHttpRequest);
            if (wTraceDebugOn) wTracer.trace(this, 9, wTB);
            if (wReportOpened) getReport().addTrace(this, wTB.toString());
            wTracer.pushTraceBuffer(wTB);
        }
    }

    /**
     * Written after a successful exchange. It includes the status, the reason and the duration,
     * then response parameters, request parameters and headers (which may have been added during
     * execution), and the context attributes of the client.
     */
    protected void traceExecuteAfter(CNTLMHttpClient aNTLMHttpClient, HttpRequest aHttpRequest, CTraceTimer aTraceTimer, HttpResponse aHttpResponse) throws Exception
    {
        ITracer        wTracer;
        CTraceBuffer   wTB;
        boolean        wTraceDebugOn;
        boolean        wReportOpened;
        
        wTracer       = getTracer();
        wTraceDebugOn = wTracer.isTraceDebugOn();
        wReportOpened = isReportOpened();
        if (wReportOpened || wTraceDebugOn)
        {
            wTB       = wTracer.popTraceBuffer();
            wTB.appendMethodName("execute");
            wTB.append("AFTER");
            // A response without a status line is traced with status -1 and reason "???" instead
            // of failing.
            wTB.appendDescr("Status", aHttpResponse.getStatusLine() != null ? aHttpResponse.getStatusLine().getStatusCode() : -1);
            wTB.appendDescr("ReasonPhrase",  new String[]{aHttpResponse.getStatusLine() != null ? aHttpResponse.getStatusLine().getReasonPhrase() : "???"});
            wTB.appendDescr("Duration",      new String[]{aTraceTimer.getFormatedDuration()});
            traceResponseParamsInTB(wTB, aHttpResponse);
            traceRequestParamsInTB (wTB, aHttpRequest);
            traceRequestHeadersInTB (wTB, aHttpRequest);
            traceContextInTB (wTB, aNTLMHttpClient);
            if (wTraceDebugOn) wTracer.trace(this, 9, wTB);
            if (wReportOpened) getReport().addTrace(this, wTB.toString());
            wTracer.pushTraceBuffer(wTB);
        }
    }

    /**
     * Same counting as the request version but over the response parameters; a line break precedes
     * the count only when parameters follow.
     */
    protected void traceResponseParamsInTB(CTraceBuffer aTB, HttpResponse aHttpResponse) throws Exception
    {
        int                wIp, wMaxp, wNbParams;
        StringBuilder      wSBp;                       // String params
        
        wMaxp        = PNAMES.length;
        wIp          = 0;
        wNbParams    = 0;
        wSBp         = new StringBuilder(256);
        while (wIp < wMaxp) wNbParams += dumpParamInSB(wSBp, PNAMES[wIp++], aHttpResponse.getParams());
        if (wNbParams > 0) aTB.append('\n');
        aTB.appendDescr("\nHttpResponseParams", wNbParams);
        if (wNbParams > 0) aTB.append(wSBp);
    }

    /**
     * Any Throwable raised while tracing is swallowed and the original exception is printed to
     * standard output instead. This keeps execute's rethrow of the real failure intact.
     */
    protected void traceExecuteException(HttpRequest aHttpRequest, Exception e)
    {
        ITracer        wTracer;
        CTraceBuffer   wTB;
        boolean        wTraceDebugOn;
        boolean        wReportOpened;
        
        try
        {
            wTracer       = getTracer();
            wTraceDebugOn = wTracer.isTraceDebugOn();
            wReportOpened = isReportOpened();
            if (wReportOpened || wTraceDebugOn)
            {
                wTB = wTracer.popTraceBuffer();
                wTB.appendMethodName("execute");
                wTB.append("EXCEPTION");
                wTB.appendDescr(e);
                if (wTraceDebugOn) wTracer.trace(this, 9, wTB);
                if (wReportOpened) getReport().addTrace(this, wTB.toString());
                wTracer.pushTraceBuffer(wTB);
            }
        }
        catch (Throwable wTrowable)
        {
            System.out.println(CException.eInString(e));
        }
    }

    /**
     * Traced right after proxy setup so the dump shows the parameters the new client starts with,
     * including any default proxy route set by initProxy.
     */
    protected void traceInitHttpClient(CNTLMHttpClient aNTLMHttpClient) throws Exception
    {
        ITracer        wTracer;
        CTraceBuffer   wTB;
        boolean        wTraceDebugOn;
        boolean        wReportOpened;
        
        wTracer       = getTracer();
        wTraceDebugOn = wTracer.isTraceDebugOn();
        wReportOpened = isReportOpened();
        if (wReportOpened || wTraceDebugOn)
        {
            wTB       = wTracer.popTraceBuffer();
            wTB.appendMethodName("newNTLMHttpClient");
            addParamsInTB(wTB, aNTLMHttpClient.getParams());
            if (wTraceDebugOn) wTracer.trace(this, 9, wTB);
            if (wReportOpened) getReport().addTrace(this, wTB.toString());
            wTracer.pushTraceBuffer(wTB);
        }
    }
    
    /**
     * The proxy host is read from the shared pHttpHostProxy field, which initProxy has just set
     * when a proxy is defined. The principal name is taken from the credentials built there, with
     * placeholders if either is null.
     */
    protected void traceInitProxy(CNTLMHttpClient aNTLMHttpClient, CProxyInfos aProxyInfos, Credentials aProxyCredentials) throws Exception
    {
        ITracer        wTracer;
        CTraceBuffer   wTB;
        boolean        wTraceDebugOn;
        boolean        wReportOpened;
        
        wTracer       = getTracer();
        wTraceDebugOn = wTracer.isTraceDebugOn();
        wReportOpened = isReportOpened();
        if (wReportOpened || wTraceDebugOn)
        {
            wTB       = wTracer.popTraceBuffer();
            wTB.appendMethodName("initProxy");
            wTB.appendDescr("hasProxyDefined", aProxyInfos.hasProxyDefined());
            if (aProxyInfos.hasProxyDefined()) 
            {
                wTB.appendDescr("HttpHostProxy", new String[]{pHttpHostProxy != null ? pHttpHostProxy.getHostName() + ':' + pHttpHostProxy.getPort() : "HttpHostProxy is null"});
                wTB.appendDescr("HasProxyAuthorization", aProxyInfos.hasProxyAuthorization());
                if (aProxyInfos.hasProxyAuthorization()) wTB.appendDescr("CredentialsPrincipalName", new String[]{aProxyCredentials != null ? aProxyCredentials.getUserPrincipal().getName() : "ProxyCreds is null"});
                wTB.appendDescr("hasProxyExcludes", aProxyInfos.hasProxyExcludes());
            }
            if (wTraceDebugOn) wTracer.trace(this, 9, wTB);
            if (wReportOpened) getReport().addTrace(this, wTB.toString());
            wTracer.pushTraceBuffer(wTB);
        }
    }

    /**
     * Records which verb and URL were asked for and the kind and size of the payload. The size is
     * -1 for any type not listed below.
     */
    protected void traceMethod(String aHttpMethod, String aUrlString, Object aData) throws Exception
    {
        ITracer        wTracer;
        CTraceBuffer   wTB;
        boolean        wTraceDebugOn;
        boolean        wReportOpened;
        
        wTracer       = getTracer();
        wTraceDebugOn = wTracer.isTraceDebugOn();
        wReportOpened = isReportOpened();
        if (wReportOpened || wTraceDebugOn)
        {
            wTB       = wTracer.popTraceBuffer();
            wTB.appendMethodName(aHttpMethod.toLowerCase());
            wTB.appendDescr("Method", new String[]{aHttpMethod});
            wTB.appendDescr("UrlString", new String[]{aUrlString});
            wTB.appendDescr("Data", new String[]{aData != null ? aData.getClass().getSimpleName() : "no data"});
            if (aData != null)
            {
                long wDataSize;
                
                wDataSize = -1;
                // The size unit depends on the type: entity content length, characters for a
                // String (not encoded bytes), and array length for byte arrays.
                if (aData instanceof HttpEntity) wDataSize = ((HttpEntity)aData).getContentLength();
                else if (aData instanceof String) wDataSize = ((String)aData).length();
                else if (aData instanceof byte[]) wDataSize = ((byte[])aData).length;
                wTB.appendDescr("DataSize", wDataSize);
            }
            if (wTraceDebugOn) wTracer.trace(this, 9, wTB);
            if (wReportOpened) getReport().addTrace(this, wTB.toString());
            wTracer.pushTraceBuffer(wTB);
        }
    }

    /**
     * Lists every header already on the request; the count equals the number of headers.
     */
    protected void traceRequestHeadersInTB(CTraceBuffer aTB, HttpRequest aHttpRequest) throws Exception
    {
        int                wIh, wMaxh, wNbHearders;
        StringBuilder      wSBh;                       // String headers
        Header[]           wHeaders;
        
        wHeaders     = aHttpRequest.getAllHeaders();
        wMaxh        = wHeaders.length;
        wIh          = 0;
        wNbHearders  = 0;
        wSBh         = new StringBuilder(256);
        while (wIh < wMaxh) wNbHearders  += dumpHeaderInSB(wSBh, wHeaders[wIh++]);
        if (wNbHearders > 0) aTB.append('\n');
        aTB.appendDescr("\nHttpRequestHeaders", wNbHearders);
        if (wNbHearders > 0) aTB.append(wSBh);
    }

    /**
     * Only the parameters named in PNAMES that are set on the request are counted and listed.
     */
    protected void traceRequestParamsInTB(CTraceBuffer aTB, HttpRequest aHttpRequest) throws Exception
    {
        int                wIp, wMaxp, wNbParams;
        StringBuilder      wSBp;                       // String params
        
        wMaxp        = PNAMES.length;
        wIp          = 0;
        wNbParams    = 0;
        wSBp         = new StringBuilder(256);
        while (wIp < wMaxp) wNbParams += dumpParamInSB(wSBp, PNAMES[wIp++], aHttpRequest.getParams());
        if (wNbParams > 0) aTB.append('\n');
        aTB.appendDescr("\nHttpRequestParams", wNbParams);
        if (wNbParams > 0) aTB.append(wSBp);
    }
    
    /**
     * Null and empty content types are both rejected with the localized message. No whitespace
     * trimming is done, so " " passes.
     */
    private void validContentType(String aContentType) throws Exception
    {
        if (aContentType == null || aContentType.length() == 0)
        {
            String wMess = getHttpClientResources().getMessage(MESS_NOCT);
            throw new Exception(wMess);
        }
    }
    
    /**
     * Rejects a null or empty URL with a message that names the HTTP method. Syntax is checked
     * later, when execute parses the URL.
     */
    private void validUrl(String aMethod, String aUrlString) throws Exception
    {
        if (aUrlString == null || aUrlString.length() == 0)
        {
            String wMess = getHttpClientResources().getMessage(MESS_NOURL, new Object[]{aMethod});
            throw new Exception(wMess);
        }
    }

    public void destroy() throws Exception
    {
    }

    public HttpHost getHttpHostProxy()
    {
        return pHttpHostProxy;
    }

    /**
     * Only replaces the stored value read by getHttpHostProxy and traceInitProxy. Clients already
     * built keep the proxy route they were given, and the next initProxy with a proxy overwrites
     * this value.
     */
    public void setHttpHostProxy(HttpHost pHttpHostProxy)
    {
        this.pHttpHostProxy = pHttpHostProxy;
    }
    
}
