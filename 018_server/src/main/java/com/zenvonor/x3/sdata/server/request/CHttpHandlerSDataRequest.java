/*
 * Handles one HTTP request for the SData server. It strips the /sdata part from the request URI
 * and wraps the request and response in a provider context. Only when that context reports the
 * request as valid does it hand both the stripped and the original URI to the server service. The
 * context then writes the response in either case. Any exception on the way is printed and
 * rethrown as an HttpException carrying the same message and cause.
 */
package com.zenvonor.x3.sdata.server.request;

import com.zenvonor.x3.http.core.utils.CHandlerRequestDefault;
import com.zenvonor.x3.sdata.server.CSDataSrvServiceImpl;
import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataContext;
import com.zenvonor.x3.shared.sdata.interfaces.request.IProviderContext;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

public class CHttpHandlerSDataRequest extends CHandlerRequestDefault
{

  @X3Context
  public ISDataContext getX3Context()
  {
    return null;
  }

  /******************************************
   * doRequest request
   * 
   * @param request
   * @param response
   * @throws HttpException
   ******************************************/
  public void doRequest(HttpRequest request, HttpResponse response) throws HttpException
  {

    String uri = request.getRequestLine().getUri();
    // replace removes every occurrence, not only a leading one; /sdata/app/contract becomes
    // /app/contract, while the untouched original URI is passed on separately below.
    uri = uri.replace("/sdata", "");
    getX3Context().getTracer().trace(this, "initialize SData Provider");

    try
    {

      IProviderContext wContext = new CSDataProviderContext(request, response);
      if (wContext.isRequestOk())
      {
        getX3Context().getTracer().trace(this, "Request ok");
        getX3Context().getTracer().trace(this, "Execute Request : URI[" + uri + "]");
        CSDataSrvServiceImpl.getSDataServerService().execRequest(uri, request.getRequestLine().getUri(), wContext);

        getX3Context().getTracer().trace(this, "write response of  request : URI[" + uri + "]");

      }
      else
      {
        getX3Context().getTracer().trace(this, "Request Not Ok");
      }

      wContext.writeResponse();

    }
    catch (Exception e)
    {
      // Any failure, including one while writing the response, is printed here and passed on to
      // the HTTP layer.
      e.printStackTrace();
      throw new HttpException(e.getMessage(), e);
    }

  }

}
