/*
 * Wraps an Apache HttpResponse behind IHttpResponse, exposing status, headers, content type,
 * charset and length, and the body as raw bytes or as decoded text. The constructor loads the
 * bundle's messages in the install language; these messages are used for every exception this
 * class throws. getText reads the entity once through CXRsrcTextUnicodeReader, caches the result,
 * and overwrites the charset and BOM state with what the reader found, so getContentEncoding can
 * report a different value before and after the first getText. traceGetData and traceGetText write
 * to the debug tracer and to an open report, and subclasses may override them.
 */
package com.zenvonor.x3.runtime.bundle.httpclient;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CResources;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.rsrc.CXRsrcTextReadInfo;
import com.ixvodex.util.rsrc.CXRsrcTextUnicodeReader;
import com.zenvonor.x3.shared.bundles.CToolObject;
import com.zenvonor.x3.shared.bundles.IHttpResponse;

import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * CHttpResponse Proxy on interface IHttpResponse for simpler use for SED
 * 
 */
public class CHttpResponseAbstract extends
    CToolObject implements
    IHttpResponse
  {
  private static final String          EMPTY                        = ""                                          ; //$NON-NLS-1$
  /**
   * Filled with the header index, name and value; for example, 0, "Server" and "x" give "\n -(0)
   * [Server]=[x]".
   */
  private static final String          FORMAT_HEADER                = "\n -(%d) [%s]=[%s]"                        ; //$NON-NLS-1$
  private static final String          FORMAT_STATUS                = "Http status=[%d][%s]"                      ; //$NON-NLS-1$
  private static final String          HEADER_TRANSFERT_ENCODING    = "Transfer-encoding"                         ; //$NON-NLS-1$
  private static final String          LIB_HEADERS                  = "Http headers:"                             ; //$NON-NLS-1$
  private static final String          LIB_HTTP                     = "Http version"                              ; //$NON-NLS-1$
  private static final String          MESS_DELTA_NB_IDS_VALUES     = "error.delta.nb.ids.values"                 ; //$NON-NLS-1$
  private static final String          MESS_IDS_NULL                = "error.ids.null"                            ; //$NON-NLS-1$
  private static final String          MESS_NO_ENTITY               = "error.no.entity"                           ; //$NON-NLS-1$
  private static final String          MESS_TOO_MANY_HEADER         = "error.too.many.headers"                    ; //$NON-NLS-1$
  private static final String          MESS_VALUES_NULL             = "error.values.null"                         ; //$NON-NLS-1$
  /**
   * Matched against the lower-cased Content-Type, so any casing of "text/..." counts as text.
   */
  private static final String          PREFIX_MIME_TEXT             = "text/"                                     ; //$NON-NLS-1$
  private static final String          MIME_XML                     = "application/xml"                              ; //$NON-NLS-1$
  private static final String          TRANSFERT_ENCODING_CHUNKED   = "chunked"                                   ; //$NON-NLS-1$

  /**
   * Null until resolved from the entity charset or the text reader.
   */
  private String                       pEncoding                    = null                                        ;
  /**
   * Stays false until getText has run the text reader.
   */
  private boolean                      pHasBOM                      = false                                       ;
  private final CResources             pHttpClientResources                                                       ;
  /**
   * Only getHeader checks this for null; every other accessor dereferences it directly.
   */
  private final HttpResponse           pHttpResponse                                                              ;

  /**
   * Création d'un CHttpResponse
   * @param aHttpResponse
   */
  CHttpResponseAbstract(HttpResponse aHttpResponse)
    {
    super();
    // The messages of the HTTP client bundle, in the install language, as the client reads them.
    pHttpClientResources = getX3Context().getServiceResource().getResources(getX3Context().getServiceConfig().getInstallLang());
    pHttpResponse = aHttpResponse;
    }

  /**
   * {@inheritDoc}
   * @see com.zenvonor.x3.shared.bundles.IHttpResponse#getHeader(java.lang.String)
   */
  public String getHeader(String aName) throws Exception
    {
    if( pHttpResponse != null )
      {
      // When a header is repeated, the last one wins; for example, "X-A: 1" followed by "X-A: 2"
      // returns "2".
      Header wHeader = pHttpResponse.getLastHeader(aName);
      return wHeader != null ? wHeader.getValue() : null;
      }
    return null;
    }


  /**
   * Ajout de la description des données de la réponse dans le StringBuilder en paramètre.
   * @param aSB
   * @return
   */
  public StringBuilder addDescrInSB(StringBuilder aSB)
    {
    // Output layout: a protocol line, a status line with the code and reason phrase, then "Http
    // headers:" followed by one formatted line per header.
    CStringFacilities.addInStringDescr(aSB, LIB_HTTP, pHttpResponse.getProtocolVersion().getProtocol());
    aSB.append('\n');
    CStringFacilities.addFormatedDescrInSB(aSB, FORMAT_STATUS, new Object[] { pHttpResponse.getStatusLine().getStatusCode(), pHttpResponse.getStatusLine().getReasonPhrase()});
    aSB.append('\n');
    aSB.append(LIB_HEADERS);
    addHeadersResponseInSB(aSB);
    return aSB;
    }

  /**
   * Ajout de la description des données de la réponse dans le CTraceBuffer en paramètre.
   * @param aTB
   * @return
   */
  public CTraceBuffer addDescrInTB(CTraceBuffer aTB)
    {
    aTB.appendDescr(LIB_HTTP, new String[] { pHttpResponse.getProtocolVersion().getProtocol() });
    aTB.append('\n');
    aTB.appendText(FORMAT_STATUS, new Object[] { pHttpResponse.getStatusLine().getStatusCode(), pHttpResponse.getStatusLine().getReasonPhrase()});
    aTB.append('\n');
    aTB.append(LIB_HEADERS);
    addHeadersResponseInTB(aTB);
    return aTB;
    }

  /**
   * Ajout dans le SB des headers de la réponse
   * @param aSB
   * @return
   */
  private StringBuilder addHeadersResponseInSB(StringBuilder aSB)
    {
    Header[] wHeaders = pHttpResponse.getAllHeaders();
    // A null header array gives -1, so the loop does not run and nothing is appended.
    int wMax = wHeaders != null ? wHeaders.length : -1;
    for( int wI = 0; wI < wMax; wI++ )
      {
      Header wHeader = wHeaders[wI];
      CStringFacilities.addFormatedDescrInSB(aSB, FORMAT_HEADER, new Object[] { wI, wHeader.getName(), wHeader.getValue()});
      }
    return aSB;
    }

  /**
   * Ajout dans le TB des headers de la réponse
   * @param aTB
   * @return
   */
  private CTraceBuffer addHeadersResponseInTB(CTraceBuffer aTB)
    {
    Header[] wHeaders = pHttpResponse.getAllHeaders();
    int wMax = wHeaders != null ? wHeaders.length : -1;
    for( int wI = 0; wI < wMax; wI++ )
      {
      Header wHeader = wHeaders[wI];
      aTB.appendText(FORMAT_HEADER, new Object[] { wI, wHeader.getName(), wHeader.getValue()});
      }
    return aTB;
    }

  public void destroy() throws Exception
    {
    }

  public String getContentEncoding() throws Exception
    {
    // Resolved lazily and re-attempted on each call while still null. With no entity, or with a
    // Content-Type that has no charset parameter, it stays null and null is returned.
    if( !hasEncoding() )
      {
      // The Content-Type charset; the Content-Encoding header names a compression, not a
      // character set.
      if( hasEntity() )
        setEncoding(EntityUtils.getContentCharSet(getEntity()));
      }
    return pEncoding;
    }

  public long getContentLength()
    {
    // Returns -1 when there is no entity; the entity itself may also report a negative length when
    // the length is unknown.
    if( hasEntity() )
      return this.getEntity().getContentLength();
    return -1;
    }

  public String getContentType()
    {
    if( hasContentType() )
      return getHeaderContentType().getValue();
    // Returns an empty string, never null, when there is no Content-Type header, which isText
    // treats as "not text".
    return EMPTY;
    }

  public byte[] getData() throws Exception
    {
    if( !hasEntity() )
      throw new Exception(getHttpClientResources().getMessage(MESS_NO_ENTITY));
    // Reads the whole entity content into memory. Only getText caches what it reads; getData reads
    // the entity again on every call.
    byte[] wByteArray = EntityUtils.toByteArray(getEntity());
    traceGetData(wByteArray.length);
    return wByteArray;
    }

  /**
   * Retourne l'entity de la réponse http.
   * @return
   */
  private HttpEntity getEntity()
    {
    return pHttpResponse.getEntity();
    }

  private Header getHeaderContentEncoding()
    {
    if( hasEntity() )
      return getEntity().getContentEncoding();
    return null;
    }

  private Header getHeaderContentType()
    {
    if( hasEntity() )
      return getEntity().getContentType();
    return null;
    }

  /**
   * Copies the headers into caller-allocated arrays of equal length, which must have at least as
   * many slots as there are headers. For example, 3 headers and arrays of 5 fill slots 0 to 2,
   * leave slots 3 and 4 untouched, and return 3. A null header array returns -1 and writes
   * nothing.
   */
  public int getHeaders(String[] aIds, String[] aValues) throws Exception
    {
    if( aIds == null )
      throw new Exception(getHttpClientResources().getMessage(MESS_IDS_NULL));
    if( aValues == null )
      throw new Exception(getHttpClientResources().getMessage(MESS_VALUES_NULL));
    if( aIds.length != aValues.length )
      throw new Exception(getHttpClientResources().getMessage(MESS_DELTA_NB_IDS_VALUES, new Object[] { aIds.length, aValues.length }));

    int wMaxReturnedHeader = aIds.length;
    Header[] wHeaders = pHttpResponse.getAllHeaders();
    int wMax = wHeaders != null ? wHeaders.length : -1;
    if( wMax > wMaxReturnedHeader )
      throw new Exception(getHttpClientResources().getMessage(MESS_TOO_MANY_HEADER));

    for( int wI = 0; wI < wMax; wI++ )
      {
      Header wHeader = wHeaders[wI];
      aIds[wI] = wHeader.getName();
      aValues[wI] = wHeader.getValue();
      }
    return wMax;
    }

  /**
   * Get de la resource pour httpclient
   * @return
   */
  private CResources getHttpClientResources()
    {
    return pHttpClientResources;
    }

  public String getLocale()
    {
    if( hasLocale() )
      return pHttpResponse.getLocale().toString();
    return EMPTY;
    }

  public String getReasonPhrase()
    {
    return pHttpResponse.getStatusLine().getReasonPhrase();
    }

  @Override
  public int getStatusCode()
    {
    return pHttpResponse.getStatusLine().getStatusCode();
    }

  /**
   * Holds the decoded body after the first getText, so later calls return the same text without
   * reading the entity again.
   */
  private CXRsrcTextReadInfo pTextRead = null;

  public String getText() throws Exception
    {
    if( pTextRead == null )
      {
      if( !hasEntity() )
        throw new Exception(getHttpClientResources().getMessage(MESS_NO_ENTITY));
      // Passes the header charset, which may be null, along with ISO-8859-1 as the fallback; the
      // reader returns the content, the encoding it actually used and whether a BOM was present.
      pTextRead = CXRsrcTextUnicodeReader.readAll(getEntity().getContent(), getContentEncoding(), getDefaultCharset());
      // Overwrites any charset taken from the header with the one the reader used, so
      // getContentEncoding after getText reports the decoding that was really applied.
      setEncoding(pTextRead.getEncoding());
      setHasBom(pTextRead.hasBOM());

      // Called after the setters, so the traced encoding is the reader's encoding.
      traceGetText(getContentType(), getContentEncoding(), hasBOM());
      }
    return pTextRead.getContent();
    }

  private Charset getDefaultCharset()
    {
    try
      {
      return Charset.forName("ISO-8859-1"); //$NON-NLS-1$
      }
    catch( UnsupportedCharsetException e )
      {
      // On ne sais pas pourquoi il pourrait y avoir une exception,
      // mais on cherche un codage par défaut si le système ne connait pas iso-8859-1
      return Charset.defaultCharset();
      }
    }

  private boolean hasBOM()
    {
    return pHasBOM;
    }

  public boolean hasContentEncoding()
    {
    // True when either a charset has been resolved or the entity carries a Content-Encoding
    // header, even though the two describe different things.
    return hasEncoding() || hasHeaderContentEncoding();
    }

  public boolean hasContentType()
    {
    return getHeaderContentType() != null;
    }

  private boolean hasEncoding()
    {
    return pEncoding != null;
    }

  public boolean hasEntity()
    {
    return pHttpResponse.getEntity() != null;
    }

  private boolean hasHeaderContentEncoding()
    {
    return getHeaderContentEncoding() != null;
    }

  public boolean hasLocale()
    {
    return pHttpResponse.getLocale() != null;
    }

  public boolean isBinary()
    {
    return !isText();
    }

  public boolean isChunked()
    {
    // Only the first Transfer-Encoding header is checked, and its whole value must equal "chunked"
    // ignoring case; a value such as "gzip, chunked" returns false.
    Header wHeaderTE = pHttpResponse.getFirstHeader(HEADER_TRANSFERT_ENCODING);
    return (wHeaderTE != null) && TRANSFERT_ENCODING_CHUNKED.equalsIgnoreCase(wHeaderTE.getValue());
    }

  public boolean isOk()
    {
    // Integer division keeps only the hundreds digit: 204 gives 2 and is OK, while 302 gives 3 and
    // 199 gives 1, so neither is OK.
    return (getStatusCode() / 100) == 2;
    }

  public boolean isText()
    {
    String wMime = getContentType();
    if( (wMime == null) || (wMime.length() == 0) )
      return false;
    // Content-Type parameters are kept, so prefix matching is used: "Text/HTML; charset=utf-8"
    // counts as text, "application/xml; charset=utf-8" also counts, and "application/json" does
    // not.
    wMime = wMime.toLowerCase();
    if( wMime.startsWith(PREFIX_MIME_TEXT) )
      return true;
    if( wMime.startsWith(MIME_XML) )
      return true; // Le type application/xml n'est pas un type texte mais on le considère comme tel.
    return false;
    }

  /**
   * Mémorisation du motif d'encodage des caractères.
   * @param aEncoding
   */
  private void setEncoding(String aEncoding)
    {
    pEncoding = aEncoding;
    }

  /**
   * Mémorisation du motif indiquant s'il y a un BOM ou pas.
   * @param aHasBom
   */
  private void setHasBom(boolean aHasBom)
    {
    pHasBOM = aHasBom;
    }

  /**
   * Trace de la taille des données lues.
   * @param wSize
   */
  protected void traceGetData(int wSize) throws Exception
    {
    // Unlike the override in CHttpResponseGlobal, this writes the entry to an open report even
    // when debug tracing is off.
    ITracer wTracer = getTracer();
    boolean wTraceDebugOn = wTracer.isTraceDebugOn();
    boolean wReportOpened = isReportOpened();
    if( wReportOpened || wTraceDebugOn )
      {
      CTraceBuffer wTB = wTracer.popTraceBuffer();
      wTB.appendMethodName("getData"); //$NON-NLS-1$
      wTB.appendDescr("Size", wSize);
      if( wTraceDebugOn )
        wTracer.trace(this, 9, wTB);
      if( wReportOpened )
        getReport().addTrace(this, wTB.toString());
      wTracer.pushTraceBuffer(wTB);
      }
    }

  /**
   * Trace du type, de l'encodage et de la présence d'un BOM du texte lu.
   * @param aContentType
   * @param aContentEncoding
   * @param aHasBom
   */
  protected void traceGetText(String aContentType, String aContentEncoding, boolean aHasBom) throws Exception
    {
    ITracer wTracer = getTracer();
    boolean wTraceDebugOn = wTracer.isTraceDebugOn();
    boolean wReportOpened = isReportOpened();
    if( wReportOpened || wTraceDebugOn )
      {
      CTraceBuffer wTB = wTracer.popTraceBuffer();
      wTB.appendMethodName("getText"); //$NON-NLS-1$
      wTB.appendDescr("ContentType", new String[] { aContentType });
      wTB.appendDescr("ContentEncoding", new String[] { aContentEncoding });
      wTB.appendDescr("HasBom", aHasBom);
      if( wTraceDebugOn )
        wTracer.trace(this, 9, wTB);
      if( wReportOpened )
        getReport().addTrace(this, wTB.toString());
      wTracer.pushTraceBuffer(wTB);
      }
    }
  }
