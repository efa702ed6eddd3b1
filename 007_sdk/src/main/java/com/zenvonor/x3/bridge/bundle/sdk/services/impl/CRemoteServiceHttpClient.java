/*
 * Serves HTTP requests for remote callers and keeps a table of client objects keyed by integer id.
 * A caller first registers an id with newHttpClient, then passes that id to get, post, put, delete
 * and the header and chunked-mode queries. Each of those looks up the client and delegates to it.
 * Responses come back from the client, are cast to the runtime response type and copied field by
 * field into an X3HttpResponse for the SDK side. The proxy, config, tracer and resource accessors
 * read from the communication context on each call.
 */
package com.zenvonor.x3.bridge.bundle.sdk.services.impl;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CResources;
import com.zenvonor.x3.bridge.sdk.httpclient.X3HttpResponse;
import com.zenvonor.x3.bridge.sdk.rs.IX3RemoteServiceHttpClient;
import com.zenvonor.x3.runtime.bundle.httpclient.CHttpClientGlobal;
import com.zenvonor.x3.runtime.bundle.httpclient.CHttpResponseGlobal;
import com.zenvonor.x3.shared.bundles.CProxyInfos;
import com.zenvonor.x3.shared.bundles.CServiceBase;
import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.bundles.annotation.X3RemoteService;
import com.zenvonor.x3.shared.bundles.context.ICommContext;
import com.zenvonor.x3.shared.bundles.services.IServiceConfig;

import java.util.HashMap;

@X3RemoteService
@SuppressWarnings({"unused", "serial"})
public class CRemoteServiceHttpClient extends CServiceBase implements IX3RemoteServiceHttpClient {

    // Every context-backed accessor below calls this afresh instead of caching its result.
    @X3Context
    public ICommContext getX3Context() {
		return null;
    }

    // Holds the only reference this service keeps to each client; entries are added only by
    // newHttpClient, and nothing in this class removes them.
    private HashMap<Integer, CHttpClientGlobal> pHttpClientList = new HashMap<Integer, CHttpClientGlobal>();

    public CRemoteServiceHttpClient() throws Exception {
    }

    // Nouveaux httpCli
    public void newHttpClient(int aHttpClientId) throws Exception {
        // Putting an id that is already present replaces the earlier client, so later calls with
        // that id reach the new instance.
        CHttpClientGlobal wHttpClient = new CHttpClientGlobal();
        pHttpClientList.put(aHttpClientId, wHttpClient);
    }

    // Instance du httpCli par son Id
    private CHttpClientGlobal getHttpCli(int aId) {
        // Returns null for an id never registered through newHttpClient; every caller dereferences
        // the result at once, so such an id ends in a NullPointerException.
        return pHttpClientList.get(aId);
    }

    // Envoi Get d'adresse url
    public X3HttpResponse get(int aHttpClientId, String aUrlString) throws Exception {
        // The cast assumes the client returns a CHttpResponseGlobal; any other response type
        // raises ClassCastException before conversion.
        CHttpResponseGlobal wHttpResponse = (CHttpResponseGlobal) getHttpCli(aHttpClientId).get(aUrlString);
        return convertCHttpResponseGlobalToX3HttpResponse(wHttpResponse);
    }

    public X3HttpResponse delete(int aHttpClientId, String aUrlString) throws Exception {
        CHttpResponseGlobal wHttpResponse = (CHttpResponseGlobal) getHttpCli(aHttpClientId).delete(aUrlString);
        return convertCHttpResponseGlobalToX3HttpResponse(wHttpResponse);
    }

    public Object getHeaderParam(int aHttpClientId, String aName) throws Exception {
        // Returns the client's header value as is, typed Object, so callers must cast it
        // themselves.
        return getHttpCli(aHttpClientId).getHeaderParam(aName);
    }

    public boolean isChunkedMode(int aHttpClientId) throws Exception {
        return getHttpCli(aHttpClientId).isChunkedMode();
    }

    public X3HttpResponse post(int aHttpClientId, String aUrlString, byte[] aData, String aContentType) throws Exception {
        CHttpResponseGlobal wHttpResponse = (CHttpResponseGlobal) getHttpCli(aHttpClientId).post(aUrlString, aData, aContentType);
        return convertCHttpResponseGlobalToX3HttpResponse(wHttpResponse);
    }

    public X3HttpResponse post(int aHttpClientId, String aUrlString, byte[] aData) throws Exception {
        CHttpResponseGlobal wHttpResponse = (CHttpResponseGlobal) getHttpCli(aHttpClientId).post(aUrlString, aData);
        return convertCHttpResponseGlobalToX3HttpResponse(wHttpResponse);
    }

    public X3HttpResponse post(int aHttpClientId, String aUrlString, String aData) throws Exception {
        CHttpResponseGlobal wHttpResponse = (CHttpResponseGlobal) getHttpCli(aHttpClientId).post(aUrlString, aData);
        return convertCHttpResponseGlobalToX3HttpResponse(wHttpResponse);
    }

    public X3HttpResponse post(int aHttpClientId, String aUrlString, String aData, String aContentType, String aContentEncoding) throws Exception {
        CHttpResponseGlobal wHttpResponse = (CHttpResponseGlobal) getHttpCli(aHttpClientId).post(aUrlString, aData, aContentType);
        return convertCHttpResponseGlobalToX3HttpResponse(wHttpResponse);
    }

    public X3HttpResponse put(int aHttpClientId, String aUrlString, String aData) throws Exception {
        CHttpResponseGlobal wHttpResponse = (CHttpResponseGlobal) getHttpCli(aHttpClientId).put(aUrlString, aData);
        return convertCHttpResponseGlobalToX3HttpResponse(wHttpResponse);
    }

    public X3HttpResponse put(int aHttpClientId, String aUrlString, String aData, String aContentType) throws Exception {
        CHttpResponseGlobal wHttpResponse = (CHttpResponseGlobal) getHttpCli(aHttpClientId).put(aUrlString, aData, aContentType);
        return convertCHttpResponseGlobalToX3HttpResponse(wHttpResponse);
    }

    public X3HttpResponse put(int aHttpClientId, String aUrlString, String aData, String aContentType, String aContentEncoding) throws Exception {
        CHttpResponseGlobal wHttpResponse = (CHttpResponseGlobal) getHttpCli(aHttpClientId).put(aUrlString, aData, aContentType, aContentEncoding);
        return convertCHttpResponseGlobalToX3HttpResponse(wHttpResponse);
    }

    @Override
    public X3HttpResponse put(int aHttpClientId, String aUrlString, byte[] aData, String aContentType) throws Exception {
        CHttpResponseGlobal wHttpResponse = (CHttpResponseGlobal) getHttpCli(aHttpClientId).put(aUrlString, aData, aContentType);
        return convertCHttpResponseGlobalToX3HttpResponse(wHttpResponse);
    }

    // Conversion des CHttpResponseGlobal en X3HttpResponse
    private X3HttpResponse convertCHttpResponseGlobalToX3HttpResponse(CHttpResponseGlobal aHttpResponse) throws Exception {
        // Always builds a new SDK response, so the runtime response object is never handed to the
        // caller; a null response fails on its first getter.
        X3HttpResponse wResp = new X3HttpResponse();
        wResp.setContentEncoding(aHttpResponse.getContentEncoding());
        wResp.setContentLength(aHttpResponse.getContentLength());
        wResp.setContentType(aHttpResponse.getContentType());
        wResp.setIsBinary(aHttpResponse.isBinary());
        wResp.setIsChunked(aHttpResponse.isChunked());
        wResp.setIsOk(aHttpResponse.isOk());
        wResp.setIsText(aHttpResponse.isText());
        wResp.setLocale(aHttpResponse.getLocale());
        wResp.setReasonPhrase(aHttpResponse.getReasonPhrase());
        wResp.setStatusCode(aHttpResponse.getStatusCode());
        wResp.setText(aHttpResponse.getText());

        return wResp;
    }

    // Retourne les informations du proxy
    CProxyInfos getProxyInfos() {
        return getX3Context().getServiceConfig().getProxyInfos();
    }

    // Retourne la configuration des services
    public IServiceConfig getServiceConfig() {
        return getX3Context().getServiceConfig();
    }

    public ITracer getTracer() {
        return getX3Context().getTracer();
    }

    // Retourne la ressource du service dans la langue d'installation
    CResources getResources() throws Exception {
        String wLang = getX3Context().getServiceConfig().getInstallLang();
        return getX3Context().getServiceResource().getResources(wLang);
    }

    public void initService() throws Exception {
        logStepBegin("initService");
        // Logs the proxy description once at startup; if the config yields no proxy infos, this
        // call throws and initService aborts.
        log(getProxyInfos().toStringDescr());
        logStepEnd("initService");
    }

    public void endService() throws Exception {
        logStepBegin("endService");
        logStepEnd("endService");
    }

    // The id is the interface's fully qualified name,
    // com.zenvonor.x3.bridge.sdk.rs.IX3RemoteServiceHttpClient.
    public String getId() {
        return IX3RemoteServiceHttpClient.class.getName();
    }

}
