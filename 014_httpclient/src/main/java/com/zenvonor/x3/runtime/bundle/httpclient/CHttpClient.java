/*
 * Traces an HTTP client's work, to debug output, to a report, or both. Each trace hook first
 * checks whether debug tracing is on or a report is open, and does nothing if neither is.
 * Otherwise it borrows a trace buffer from the tracer and fills it with request, proxy, host,
 * response or exception details. It then writes the buffer at level 9 and/or adds it to the
 * report, and hands the buffer back. The before and after execute hooks share helpers that add
 * request parameters, request headers, response parameters and context attributes, each as a count
 * line plus the collected detail.
 */
package com.zenvonor.x3.runtime.bundle.httpclient;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTraceTimer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CResources;
import com.zenvonor.x3.shared.bundles.CProxyInfos;
import com.zenvonor.x3.shared.bundles.IHttpResponse;
import com.zenvonor.x3.shared.bundles.services.IServiceConfig;

import java.net.URL;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.auth.Credentials;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

  public class CHttpClient extends CHttpClientAbstract2
  {
	  protected CHttpClient() throws Exception
	  {
		super();
		// Runs after super() so the instance is fully built before it is traced.
		traceInstanciate();	
	  }
		  
	  /**
	   * The three arguments are not used; every call simply builds a new client.
	   */
	  static CHttpClient newHttpClient(
			CResources aHttpClientResources,
			IServiceConfig aServiceConfig,
			CProxyInfos aProxyInfos 
	  	) throws Exception
	  {


		return new CHttpClient();
	  }

	/**
	 * Wraps the raw library response so callers get the shared IHttpResponse type.
	 */
	protected IHttpResponse createHttpResponse(HttpResponse aHttpResponse)
	{
		return new CHttpResponse(aHttpResponse);
	}

	@Override
	protected void traceDontInitProxy(
			CProxyInfos aProxyInfos, 
			URL aURL
		) throws Exception
	{
		ITracer wTracer = getTracer();
		boolean wTraceDebugOn = wTracer.isTraceDebugOn();
		boolean wReportOpened = isReportOpened();

		// When neither output is active, the buffer is never borrowed and nothing is formatted.
		if ( wReportOpened || wTraceDebugOn)
		{
			// The buffer is borrowed here and given back below; if an append call throws first, it
			// is not pushed back.
			CTraceBuffer wTB = wTracer.popTraceBuffer();
			wTB.appendMethodName("dontInitProxy");
			wTB.appendDescr("Host"  , aURL.getHost());
			// Adds the proxy exclude list beside the host that was left without a proxy.
			aProxyInfos.getProxyExcludes().addDescrInTB(wTB);

			if ( wTraceDebugOn ) { wTracer.trace( this, 9, wTB);  }
			if ( wReportOpened ) { getReport().addTrace(this, wTB.toString());      }
			wTracer.pushTraceBuffer(wTB);
		}
	}

	 protected void traceContextInTB(
			 CTraceBuffer aTB,
			 CNTLMHttpClient aNTLMHttpClient
	 	) throws Exception
	 {
		StringBuilder wSBp = new StringBuilder(256);
		// Loops over the inherited attribute names and sums the int each dump call returns; that
		// total is used as the attribute count.
		int wMaxc = CNAMES.length;
		int wIc   = 0;
		int wNbAttrs = 0;
		
		HttpContext wHttpContext = aNTLMHttpClient.getHttpContext();
		// With no context the total stays 0, so only "HttpContextAttrs" with 0 is written.
		if ( wHttpContext != null )
		{
			for ( ; wIc<wMaxc; wIc++)
			{
				wNbAttrs += dumpAttrInSB(wSBp, CNAMES[wIc], wHttpContext);	   		 
			}
		
			// The newline only goes in when attribute text follows.
			if ( wNbAttrs > 0 )		{ aTB.append('\n'); }
		}
		// The count line is always written, even when zero.
		aTB.appendDescr("HttpContextAttrs", wNbAttrs);
		if ( wNbAttrs > 0 ) { aTB.append(wSBp);       }
	 }
	
	protected void traceCreateHttpHost(
			String aHostname, 
			int    aPort, 
			String aSchemeName
		) throws Exception
	{
		ITracer wTracer = getTracer();
		boolean wTraceDebugOn = wTracer.isTraceDebugOn();
		boolean wReportOpened = isReportOpened();

		if ( wReportOpened || wTraceDebugOn)
		{
			CTraceBuffer wTB = wTracer.popTraceBuffer();
			wTB.appendMethodName("createHttpHost");
			wTB.appendDescr("Hostname"  , aHostname);
			wTB.appendDescr("Port"  , aPort);
			wTB.appendDescr("SchemeName", aSchemeName);

			if ( wTraceDebugOn ) { wTracer.trace( this, 9, wTB);  }
			if ( wReportOpened ) { getReport().addTrace(this, wTB.toString());      }
			wTracer.pushTraceBuffer(wTB);
		}
	}

	protected void traceExecute( 
			HttpRequest aHttpRequest,
			CProxyInfos aProxyInfos
		) throws Exception
	{
		ITracer wTracer = getTracer();
		boolean wTraceDebugOn = wTracer.isTraceDebugOn();
		boolean wReportOpened = isReportOpened();

		if ( wReportOpened || wTraceDebugOn)
		{
			CTraceBuffer wTB = wTracer.popTraceBuffer();
			wTB.appendMethodName("execute");
			// Tagged BEFORE under the method name "execute"; traceExecuteAfter uses the same name
			// with AFTER, so the two entries of one call pair up.
			wTB.append("BEFORE");

			wTB.appendDescr("Method", aHttpRequest.getRequestLine().getMethod());
			wTB.appendDescr("Uri",    aHttpRequest.getRequestLine().getUri());
			wTB.appendDescr("HasProxyDefined", aProxyInfos.hasProxyDefined());
			// The credential flag is only written when a proxy is defined.
			if ( aProxyInfos.hasProxyDefined() )
			{ 
				wTB.appendDescr("HasProxyCredential", aProxyInfos.hasProxyAuthorization()); 
			}
			// Written only when the flag is true, so a logged HasProxyExcludes always reads true.
			if ( aProxyInfos.hasProxyExcludes() )
			{ 
				wTB.appendDescr("HasProxyExcludes", aProxyInfos.hasProxyExcludes());
			}

			traceRequestParamsInTB(wTB, aHttpRequest); 	     	     
			traceRequestHeadersInTB(wTB, aHttpRequest);

			if ( wTraceDebugOn ) { wTracer.trace( this, 9, wTB);  }
			if ( wReportOpened ) { getReport().addTrace(this, wTB.toString());      }
			wTracer.pushTraceBuffer(wTB);
		}
	}

	protected void traceExecuteAfter( 
			CNTLMHttpClient aNTLMHttpClient,
			HttpRequest aHttpRequest, 
			CTraceTimer aTraceTimer, 
			HttpResponse aHttpResponse
		) throws Exception
	{
		ITracer wTracer = getTracer();
		boolean wTraceDebugOn = wTracer.isTraceDebugOn();
		boolean wReportOpened = isReportOpened();

		if ( wReportOpened || wTraceDebugOn)
		{
			CTraceBuffer wTB = wTracer.popTraceBuffer();
			wTB.appendMethodName("execute");
			wTB.append("AFTER");

			// A missing status line is logged as -1 with reason "???" instead of failing.
			wTB.appendDescr("Status",       aHttpResponse.getStatusLine() != null ? aHttpResponse.getStatusLine().getStatusCode() : -1 );
			wTB.appendDescr("ReasonPhrase", aHttpResponse.getStatusLine() != null ? aHttpResponse.getStatusLine().getReasonPhrase() : "???");
			wTB.appendDescr("Duration"    , aTraceTimer.getFormatedDuration());
			 
			// Order in the entry: response params, then the request params and headers again, then
			// context attributes.
			traceResponseParamsInTB(wTB, aHttpResponse);
			traceRequestParamsInTB(wTB, aHttpRequest); 	     	     
			traceRequestHeadersInTB(wTB, aHttpRequest);
			traceContextInTB(wTB, aNTLMHttpClient); 
			
			if ( wTraceDebugOn ) { wTracer.trace(this, 9, wTB);  }
			if ( wReportOpened ) { getReport().addTrace(this, wTB.toString());      }
			wTracer.pushTraceBuffer(wTB);
		}
	}

	protected void traceResponseParamsInTB(
			CTraceBuffer aTB , 
			HttpResponse aHttpResponse 
		) throws Exception
	{
		int wMaxp = PNAMES.length;
		int wNbParams = 0;
		StringBuilder wSBp   = new StringBuilder(256);
		for (int wIp = 0; wIp < wMaxp; wIp++)
		{
			wNbParams += dumpParamInSB(wSBp, PNAMES[wIp], aHttpResponse.getParams());
		}
		if ( wNbParams > 0 ) 
		{ 
			aTB.append('\n'); 
		}
		// The label starts with a newline, so sections are split by line breaks; when the count is
		// positive, the newline above adds one more.
		aTB.appendDescr("\nHttpResponseParams", wNbParams);
		if ( wNbParams > 0 ) 
		{ 
			aTB.append(wSBp);
		}
	}
	

	/**
	 * Catches every Throwable so a tracing failure cannot hide or replace the exception being
	 * reported.
	 */
	protected void traceExecuteException( 
			HttpRequest aHttpRequest, 
			Exception e
	) 
	{
		try
		{
			ITracer wTracer = getTracer();
			boolean wTraceDebugOn = wTracer.isTraceDebugOn();
			boolean wReportOpened = isReportOpened();
	
			if ( wReportOpened || wTraceDebugOn)
			{
				CTraceBuffer wTB = wTracer.popTraceBuffer();
				wTB.appendMethodName("execute");
				wTB.append("EXCEPTION");			
	
				wTB.appendDescr(e);
				
				
		
				if ( wTraceDebugOn ) { wTracer.trace( this, 9, wTB);  }
				if ( wReportOpened ) { getReport().addTrace(this, wTB.toString());      }
				wTracer.pushTraceBuffer(wTB);
			}
		}
		catch(Throwable wTrowable)
		{
			// Prints the original request exception, not the tracing failure, straight to standard
			// output.
			System.out.println(CException.eInString(e));
		}
	}

	@Override 
	protected void traceInitHttpClient( CNTLMHttpClient aNTLMHttpClient ) throws Exception
	{
		ITracer wTracer = getTracer();

		boolean wTraceDebugOn = wTracer.isTraceDebugOn();
		boolean wReportOpened = isReportOpened();

		if ( wReportOpened || wTraceDebugOn)
		{
			CTraceBuffer wTB = wTracer.popTraceBuffer();
			wTB.appendMethodName("newNTLMHttpClient");
			HttpParams wHttPparams = aNTLMHttpClient.getParams();
			addParamsInTB(wTB, wHttPparams);
			
			if ( wTraceDebugOn ) { wTracer.trace( this, 9, wTB);  }
			if ( wReportOpened ) { getReport().addTrace(this, wTB.toString());      }
			wTracer.pushTraceBuffer(wTB);
		}
	}
	
	@Override
	protected void traceInitProxy(
			CNTLMHttpClient aNTLMHttpClient, 
			CProxyInfos aProxyInfos, 
			Credentials aProxyCredentials
		) throws Exception 
	{
		ITracer wTracer = getTracer();
		boolean wTraceDebugOn = wTracer.isTraceDebugOn();
		boolean wReportOpened = isReportOpened();

		if ( wReportOpened || wTraceDebugOn)
		{
			CTraceBuffer wTB = wTracer.popTraceBuffer();
			wTB.appendMethodName("initProxy");

			wTB.appendDescr("hasProxyDefined", aProxyInfos.hasProxyDefined());
			
			if ( aProxyInfos.hasProxyDefined() )
			{
				// Uses the inherited proxy host field, e.g. "proxy:8080", or a fixed text when it
				// is null.
				wTB.appendDescr("HttpHostProxy"          , pHttpHostProxy != null ? (pHttpHostProxy.getHostName() + ':' + pHttpHostProxy.getPort()) : "HttpHostProxy is null"); 
				wTB.appendDescr("HasProxyAuthorization"  , aProxyInfos.hasProxyAuthorization()); 

				if ( aProxyInfos.hasProxyAuthorization() )
				{
					// Only the principal name is logged, nothing else from the credentials.
					wTB.appendDescr("CredentialsPrincipalName" , aProxyCredentials != null ?  	aProxyCredentials.getUserPrincipal().getName() : "ProxyCreds is null");							
				}
				wTB.appendDescr("hasProxyExcludes"       , aProxyInfos.hasProxyExcludes());         
			}

			if ( wTraceDebugOn ) { wTracer.trace( this, 9, wTB);  }
			if ( wReportOpened ) { getReport().addTrace(this, wTB.toString());      }
			wTracer.pushTraceBuffer(wTB);
		}		
	}

	@Override
	protected void traceMethod(
			String aHttpMethod, 
			String aUrlString, 
			Object aData
		) throws Exception
	{
		ITracer wTracer = getTracer();

		boolean wTraceDebugOn = wTracer.isTraceDebugOn();
		boolean wReportOpened = isReportOpened();

		if ( wReportOpened || wTraceDebugOn)
		{
			CTraceBuffer wTB = wTracer.popTraceBuffer();
			// The trace entry is named after the lowercased method, e.g. "POST" becomes "post".
			wTB.appendMethodName(aHttpMethod.toLowerCase());
			wTB.appendDescr("Method", aHttpMethod);
			wTB.appendDescr("UrlString",  aUrlString);
			wTB.appendDescr("Data",       aData !=  null ? aData.getClass().getSimpleName() : "no data"); 
			if ( aData != null )
			{
				// Stays -1 for data types other than the three handled here.
				long wDataSize = -1;
				if      ( aData instanceof HttpEntity   ) 
				{
					// An entity gives its own content length, which HttpCore reports as negative
					// when it is unknown.
					wDataSize = ((HttpEntity)aData).getContentLength();
				}
				else if ( aData instanceof String       )
				{
					// For text this counts characters, not encoded bytes.
					wDataSize = ((String)aData).length();
				}
				else if ( aData instanceof byte[]       )
				{
					wDataSize = ((byte[])aData).length;
				}
				
				wTB.appendDescr("DataSize", wDataSize);	
			}
			
			if ( wTraceDebugOn ) { wTracer.trace( this, 9, wTB);  }
			if ( wReportOpened ) { getReport().addTrace(this, wTB.toString());      }
			wTracer.pushTraceBuffer(wTB);
		}
	}

	protected void traceRequestHeadersInTB(
			CTraceBuffer aTB, 
			HttpRequest aHttpRequest 
		) throws Exception
	{
		// Each header is passed to the dump helper, and the int values it returns are summed into
		// the count.
		Header[] wHeaders = aHttpRequest.getAllHeaders();
		int wMaxh = wHeaders.length;
		int wNbHearders = 0;	  
		StringBuilder wSBh = new StringBuilder(256);
		for (int wIh = 0; wIh<wMaxh; wIh++)
		{
			wNbHearders +=	 dumpHeaderInSB(wSBh, wHeaders[wIh]);
		}

		if ( wNbHearders > 0 )  {  aTB.append('\n'); };
		aTB.appendDescr("\nHttpRequestHeaders", wNbHearders);
		if (wNbHearders > 0 )   { aTB.append(wSBh); }
	}

	protected void traceRequestParamsInTB(
			CTraceBuffer aTB,
			HttpRequest aHttpRequest
		) throws Exception
	{
		int wMaxp = PNAMES.length;
		int wNbParams = 0;
		StringBuilder wSBp   = new StringBuilder(256);

		for (int wIp = 0; wIp < wMaxp; wIp++)
		{
			// The same inherited parameter names are checked against the request's parameters.
			wNbParams += dumpParamInSB(wSBp, PNAMES[wIp], aHttpRequest.getParams());
		}
		if ( wNbParams > 0 ) { aTB.append('\n'); }
		aTB.appendDescr("\nHttpRequestParams", wNbParams);
		if ( wNbParams > 0 ) { aTB.append(wSBp);}

	}

	public void setWantTrace(boolean wantTrace)
	{
	}

  }
