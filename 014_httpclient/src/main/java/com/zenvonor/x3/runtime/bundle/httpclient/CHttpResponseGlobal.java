/*
 * Response wrapper created by CHttpClientGlobal. It changes only the getText trace, which goes to
 * the debug tracer and never to the report, while getData keeps the inherited tracing that also
 * feeds an open report.
 */
package com.zenvonor.x3.runtime.bundle.httpclient;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;

import org.apache.http.HttpResponse;

public class CHttpResponseGlobal extends CHttpResponseAbstract
  {
  CHttpResponseGlobal(HttpResponse aHttpResponse)
    {
    super(aHttpResponse);
    }
  
  @Override
  protected void traceGetText(String aContentType, String aContentEncoding, boolean aHasBom) throws Exception
    {
    ITracer wTracer = getX3Context().getTracer();
    boolean wTraceDebugOn = wTracer.isTraceDebugOn();
    // The report is not consulted here, so text reads leave no report entry.
    if( wTraceDebugOn )
      {
      CTraceBuffer wTB = wTracer.popTraceBuffer();
      wTB.appendMethodName("getText"); //$NON-NLS-1$
      wTB.appendDescr("ContentType", new String[] { aContentType });
      wTB.appendDescr("ContentEncoding", new String[] { aContentEncoding });
      wTB.appendDescr("HasBom", aHasBom);
      if( wTraceDebugOn )
        wTracer.trace(this, 9, wTB);
      wTracer.pushTraceBuffer(wTB);
      }
    }
  }
