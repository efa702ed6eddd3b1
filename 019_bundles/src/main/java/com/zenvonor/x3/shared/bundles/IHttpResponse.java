/*
 * Read-side view of one HTTP response: status code and reason phrase, headers, entity metadata
 * such as content type, length, encoding and locale, and the body as text or bytes. Several
 * getters have a has- or is- counterpart, such as hasContentType for getContentType.
 */
package com.zenvonor.x3.shared.bundles;

import com.ixvodex.tracecli.CTraceBuffer;

/**
 * Interface de réponse d'usage du client HTTP facade
 */
public interface IHttpResponse {

  public boolean isOk();

  public void destroy() throws Exception;

  public String getText() throws Exception;

  public boolean hasContentType();

  public int getHeaders(String[] aIds, String[] aValues) throws Exception;

  public String getContentType();

  public boolean isChunked();

  public boolean hasEntity();

  public long getContentLength();

  public boolean hasContentEncoding();

  public String getContentEncoding() throws Exception;

  public byte[] getData() throws Exception;

  public String getHeader(String aName) throws Exception;

  public String getReasonPhrase();

  public String getLocale();

  public boolean hasLocale();

  public int getStatusCode();

  public boolean isText();

  public boolean isBinary();

  public CTraceBuffer addDescrInTB(CTraceBuffer atb);

  public StringBuilder addDescrInSB(StringBuilder asb);

}
