/*
 * Turns a request URI and URL into a CRequest: an SData request is built from both plus the HTTP
 * method taken from the context, then wrapped in a CRequest whose constructor registers itself
 * with that same context.
 */
package com.zenvonor.x3.sdata.server.provider;

import com.zenvonor.x3.sdata.server.request.CRequest;
import com.zenvonor.x3.sdata.server.request.CSDataRequest;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.request.IProviderContext;

public class CUrlParser
{
  /****************************************
   * parseUrl
   * 
   * @param aUri
   * @param aUrl
   * @param aContext
   * @return
   * @throws CXSDataException
   ****************************************/
  public static CRequest parseUrl(String aUri, String aUrl, IProviderContext aContext) throws CXSDataException
  {
    CSDataRequest wSDataRequest = new CSDataRequest(aUri, aUrl, aContext.getHttpMethod());
    return new CRequest(wSDataRequest, aContext);
  }

}
