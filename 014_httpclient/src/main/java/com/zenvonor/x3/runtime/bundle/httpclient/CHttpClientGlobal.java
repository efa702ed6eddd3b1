/*
 * Runs an HTTP client whose responses come back wrapped in CHttpResponseGlobal, and writes the
 * client's lifecycle events to the tracer: creation, proxy set-up or skip, host creation, each
 * request before and after execution, and execution failures. Every trace hook follows the same
 * sequence: it checks that the tracer's debug flag and this instance's pWantTrace flag are both
 * on, borrows a CTraceBuffer with popTraceBuffer, fills it, passes it to trace, and hands it back
 * with pushTraceBuffer. Only the exception hook also writes to the report, and it does so even
 * when pWantTrace is off.
 */
package com.zenvonor.x3.runtime.bundle.httpclient;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTraceTimer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.zenvonor.x3.shared.bundles.CProxyInfos;
import com.zenvonor.x3.shared.bundles.IHttpResponse;

import java.net.URL;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.auth.Credentials;

public class CHttpClientGlobal extends CHttpClientAbstract2
{
  public CHttpClientGlobal()
      throws Exception
    {
    super();
    }
  
  /**
   * Each response built by this client is wrapped in CHttpResponseGlobal, whose getText trace goes
   * to the debug tracer but not to the report.
   */
  @Override
  protected IHttpResponse createHttpResponse(HttpResponse wHttpResponse)
    {
    return new CHttpResponseGlobal(wHttpResponse);
    }

  /**
   * Per-instance switch, true by default, ANDed with the tracer's debug flag in every hook.
   * Setting it to false silences this client's debug traces whatever the tracer says, but it does
   * not stop the report entry written on an execution exception.
   */
  private boolean pWantTrace = true;

  @Override
  protected void traceInstanciate() throws Exception
    {
    ITracer wTracer = getX3Context().getTracer();
    boolean wTraceDebugOn = wTracer.isTraceDebugOn() && isWantTrace();
    if( wTraceDebugOn )
      {
      // The buffer borrowed here is returned by pushTraceBuffer at the end of the block, after
      // trace has consumed it, so pop and push must stay paired within the same branch.
      CTraceBuffer wTB = wTracer.popTraceBuffer();
      wTB.appendConstructorName();
      addDescrInTB(wTB);
      if( wTraceDebugOn )
        wTracer.trace(this, 9, wTB);
      wTracer.pushTraceBuffer(wTB);
      }
    }

  public boolean isWantTrace( )
    {
    return pWantTrace;
    }

  public void setWantTrace( boolean aWantTrace )
    {
    pWantTrace = aWantTrace;
    }
  
  @Override
  protected void traceDontInitProxy(CProxyInfos aProxyInfos, URL aURL) throws Exception
    {
    ITracer wTracer = getX3Context().getTracer();
    boolean wTraceDebugOn = wTracer.isTraceDebugOn() && isWantTrace();
    if( wTraceDebugOn )
      {
      CTraceBuffer wTB = wTracer.popTraceBuffer();
      wTB.appendMethodName("dontInitProxy");
      wTB.appendDescr("Host", new String[] {aURL.getHost()});
      // The exclusions object describes itself into the same buffer, so its format is whatever
      // addDescrInTB of that object writes.
      aProxyInfos.getProxyExcludes().addDescrInTB(wTB);
      if( wTraceDebugOn )
        wTracer.trace(this, 9, wTB);
      wTracer.pushTraceBuffer(wTB);
      }
    }
  
  @Override
  protected void traceCreateHttpHost(String aHostname, int aPort, String aSchemeName) throws Exception
    {
    ITracer wTracer = getX3Context().getTracer();
    boolean wTraceDebugOn = wTracer.isTraceDebugOn() && isWantTrace();
    if( wTraceDebugOn )
      {
      CTraceBuffer wTB = wTracer.popTraceBuffer();
      wTB.appendMethodName("createHttpHost");
      wTB.appendDescr("Hostname", new String[]{aHostname});
      wTB.appendDescr("Port", aPort);
      wTB.appendDescr("SchemeName", new String[]{aSchemeName});
      if( wTraceDebugOn )
        wTracer.trace(this, 9, wTB);
      wTracer.pushTraceBuffer(wTB);
      }
    }
  
  @Override
  protected void traceExecute(HttpRequest aHttpRequest, CProxyInfos aProxyInfos) throws Exception
    {
    ITracer wTracer = getX3Context().getTracer();
    boolean wTraceDebugOn = wTracer.isTraceDebugOn() && isWantTrace();
    if( wTraceDebugOn )
      {
      CTraceBuffer wTB = wTracer.popTraceBuffer();
      wTB.appendMethodName("execute");
      // Marks the entry written before sending; traceExecuteAfter writes the matching "AFTER"
      // entry under the same method name "execute".
      wTB.append("BEFORE");
      wTB.appendDescr("Method", new String[] {aHttpRequest.getRequestLine().getMethod()} );
      wTB.appendDescr("Uri", new String[] {aHttpRequest.getRequestLine().getUri()} );
      wTB.appendDescr("HasProxyDefined", aProxyInfos.hasProxyDefined());
      // The credential flag is written only when a proxy is defined. The excludes flag is written
      // only when it is true, so its absence in a trace means no excludes were set.
      if( aProxyInfos.hasProxyDefined() )
        {
        wTB.appendDescr("HasProxyCredential", aProxyInfos.hasProxyAuthorization() );
        }
      if( aProxyInfos.hasProxyExcludes() )
        {
        wTB.appendDescr("HasProxyExcludes", aProxyInfos.hasProxyExcludes() );
        }
      traceRequestParamsInTB(wTB, aHttpRequest);
      traceRequestHeadersInTB(wTB, aHttpRequest);
      if( wTraceDebugOn )
        wTracer.trace(this, 9, wTB);
      wTracer.pushTraceBuffer(wTB);
      }
    }

  @Override
  protected void traceExecuteAfter(CNTLMHttpClient aNTLMHttpClient, HttpRequest aHttpRequest, CTraceTimer aTraceTimer, HttpResponse aHttpResponse) throws Exception
    {
    ITracer wTracer = getX3Context().getTracer();
    boolean wTraceDebugOn = wTracer.isTraceDebugOn() && isWantTrace();
    if( wTraceDebugOn )
      {
      CTraceBuffer wTB = wTracer.popTraceBuffer();
      wTB.appendMethodName("execute");
      wTB.append("AFTER");
      // A null status line is traced as status -1 and reason "???" instead of throwing, so the
      // AFTER entry is still written.
      wTB.appendDescr("Status", aHttpResponse.getStatusLine() != null ? aHttpResponse.getStatusLine().getStatusCode() : -1 );
      wTB.appendDescr("ReasonPhrase", new String[] {aHttpResponse.getStatusLine() != null ? aHttpResponse.getStatusLine().getReasonPhrase() : "???"} );
      // The timer is supplied by the caller of this hook; only its formatted duration is recorded
      // here.
      wTB.appendDescr("Duration", new String[] { aTraceTimer.getFormatedDuration()} );
      traceResponseParamsInTB(wTB, aHttpResponse);
      traceRequestParamsInTB( wTB, aHttpRequest );
      traceRequestHeadersInTB(wTB, aHttpRequest);
      traceContextInTB(wTB, aNTLMHttpClient);
      if( wTraceDebugOn )
        wTracer.trace(this, 9, wTB);
      wTracer.pushTraceBuffer(wTB);
      }
    }
  
  @Override
  protected void traceExecuteException(HttpRequest aHttpRequest, Exception e)
    {
    // The whole body sits in a try that catches Throwable, so a failure while tracing cannot
    // escape this hook, which declares no exception.
    try
      {
      ITracer wTracer = getX3Context().getTracer();
      boolean wTraceDebugOn = wTracer.isTraceDebugOn() && isWantTrace();
      // The report check ignores pWantTrace, so a client with tracing switched off still logs its
      // execution exceptions to an open report.
      boolean wReportOpened = isReportOpened();
      if( wReportOpened || wTraceDebugOn )
        {
        CTraceBuffer wTB = wTracer.popTraceBuffer();
        wTB.appendMethodName("execute");
        wTB.append("EXCEPTION");
        wTB.appendDescr(e);
        if( wTraceDebugOn )
          wTracer.trace(this, 9, wTB);
        if( wReportOpened )
          getReport().addTrace(this, wTB.toString());
        wTracer.pushTraceBuffer(wTB);
        }
      }
    catch( Throwable wTrowable )
      {
      // What gets printed is the request's exception e, not the Throwable raised while tracing.
      System.out.println( CException.eInString(e) );
      }
    }
  
  @Override
  protected void traceInitHttpClient(CNTLMHttpClient aNTLMHttpClient) throws Exception
    {
    ITracer wTracer = getX3Context().getTracer();
    boolean wTraceDebugOn = wTracer.isTraceDebugOn() && isWantTrace();
    if( wTraceDebugOn )
      {
      CTraceBuffer wTB = wTracer.popTraceBuffer();
      wTB.appendMethodName("newNTLMHttpClient");
      addParamsInTB(wTB, aNTLMHttpClient.getParams());
      if( wTraceDebugOn )
        wTracer.trace(this, 9, wTB);
      wTracer.pushTraceBuffer(wTB);
      }
    }
  
  @Override
  protected void traceInitProxy(CNTLMHttpClient aNTLMHttpClient, CProxyInfos aProxyInfos, Credentials aProxyCredentials) throws Exception
    {
    ITracer wTracer = getX3Context().getTracer();
    boolean wTraceDebugOn = wTracer.isTraceDebugOn() && isWantTrace();
    if( wTraceDebugOn )
      {
      CTraceBuffer wTB = wTracer.popTraceBuffer();
      wTB.appendMethodName("initProxy");
      wTB.appendDescr("hasProxyDefined", aProxyInfos.hasProxyDefined());
      if( aProxyInfos.hasProxyDefined() )
        {
        // Written as host name, a colon, then port; for example, host "px" and port 3128 give
        // "px:3128".
        wTB.appendDescr("HttpHostProxy", new String[] {getHttpHostProxy() != null ? getHttpHostProxy().getHostName()+':' + getHttpHostProxy().getPort() : "HttpHostProxy is null"});
        wTB.appendDescr("HasProxyAuthorization", aProxyInfos.hasProxyAuthorization());
        if( aProxyInfos.hasProxyAuthorization() )
          {
          // Only the principal name is traced; nothing else from the credentials is written.
          wTB.appendDescr("CredentialsPrincipalName", new String[] { aProxyCredentials != null ? aProxyCredentials.getUserPrincipal().getName() : "ProxyCreds is null"});
          }
        wTB.appendDescr("hasProxyExcludes", aProxyInfos.hasProxyExcludes());
        }
      if( wTraceDebugOn )
        wTracer.trace(this, 9, wTB);
      wTracer.pushTraceBuffer(wTB);
      }
    }
  
  @Override
  protected void traceMethod(String aHttpMethod, String aUrlString, Object aData) throws Exception
    {
    ITracer wTracer = getX3Context().getTracer();
    boolean wTraceDebugOn = wTracer.isTraceDebugOn() && isWantTrace();
    if( wTraceDebugOn )
      {
      CTraceBuffer wTB = wTracer.popTraceBuffer();
      // The trace method name is the HTTP verb in lower case, for example "POST" is traced as
      // "post", while the Method field keeps the original case.
      wTB.appendMethodName(aHttpMethod.toLowerCase());
      wTB.appendDescr("Method", new String[] {aHttpMethod});
      wTB.appendDescr("UrlString", new String[] {aUrlString});
      wTB.appendDescr("Data", new String[] {aData != null ? aData.getClass().getSimpleName() : "no data"});
      if( aData != null )
        {
        // The size stays -1 for any data type not listed. For a String it counts chars, not bytes,
        // so "héllo" gives 5 even though its UTF-8 form is 6 bytes. An HttpEntity can itself
        // report a negative length when its length is unknown.
        long wDataSize = -1L;
        if( aData instanceof HttpEntity )
          wDataSize = ((HttpEntity)aData).getContentLength();
        else if( aData instanceof String )
          wDataSize = ((String)aData).length();
        else if( aData instanceof byte[]  )
          wDataSize = ((byte[])aData).length;
        wTB.appendDescr("DataSize", wDataSize);
        }
      if( wTraceDebugOn )
        wTracer.trace(this, 9, wTB);
      wTracer.pushTraceBuffer(wTB);
      }
    }

  private final Map<String, String> pListHeader = null;
}
