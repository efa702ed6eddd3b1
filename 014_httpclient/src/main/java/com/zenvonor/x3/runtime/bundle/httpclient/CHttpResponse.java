package com.zenvonor.x3.runtime.bundle.httpclient;

import org.apache.http.HttpResponse;

/**
 * CHttpResponse Proxy on interface IHttpResponse 
 * for simpler use for SED
 * 
 */
public class CHttpResponse extends CHttpResponseAbstract
  {
  /**
   * Création d'un CHttpResponse
   * @param aHttpResponse
   */
  CHttpResponse(HttpResponse aHttpResponse)
    {
    super(aHttpResponse);
    }
  
  }
