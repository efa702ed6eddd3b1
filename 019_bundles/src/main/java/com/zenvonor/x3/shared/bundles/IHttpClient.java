/*
 * Contract for an HTTP client. Each verb method takes a URL and returns an IHttpResponse; post and
 * put also take a body as a String or byte array, optionally with a content type and charset.
 * Headers, tracing and chunked mode are set on the client itself rather than per call.
 */
package com.zenvonor.x3.shared.bundles;

import com.ixvodex.tracecli.CTraceBuffer;

/**
 * Interface d'accès client HTTP, version par contenu dans une chaine ou un tableau de byte
 */
public interface IHttpClient {

  public void destroy() throws Exception;

  public IHttpResponse delete(String aUrl) throws Exception;

  public void setWantTrace(boolean aTrace);

  /**
   * The post and put overloads differ only in body form and in whether a content type and charset
   * are given.
   */
  public IHttpResponse post(String aUrl, String aHttpBody, String aContentType, String aCharSet)
          throws Exception;

  public IHttpResponse post(String aUrl, String aHttpBody) throws Exception;

  public IHttpResponse post(String aUrl, byte[] aContent, String aContentType) throws Exception;

  public IHttpResponse post(String aUrl, byte[] aContent) throws Exception;

  public IHttpResponse put(String aUrl, String aHttpBody, String aContentType) throws Exception;

  public IHttpResponse put(String aUrl, String aHttpBody, String aContentType, String aCharSet)
          throws Exception;

  public IHttpResponse put(String aUrl, byte[] aContent, String aContentType) throws Exception;

  public IHttpResponse put(String aUrl, String aHttpBody) throws Exception;

  public IHttpResponse get(String aUrl) throws Exception;

  public void addHeader(String aName, String aValue);

  public void setChunkedModeOff();

  /**
   * Deprecated here, whereas setChunkedModeOff and isChunkedMode are not.
   */
  @Deprecated
  public void setChunkedModeOn();

  public boolean isChunkedMode();

  public Object getHeaderParam(String aName);

  public CTraceBuffer addDescrInTB(CTraceBuffer atb);

  public StringBuilder addDescrInSB(StringBuilder asb);

}
