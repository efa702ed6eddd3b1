package com.zenvonor.x3.bundle.internal.httpclient;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CResources;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.rsrc.CXRsrcTextReadInfo;
import com.ixvodex.util.rsrc.CXRsrcTextUnicodeReader;

import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class CHttpResponseAbstract {
	private static final String EMPTY = "";
	private static final String LIB_HTTP = "Http version";
	private static final String LIB_HEADERS = "Http headers:";
	private static final String FORMAT_HEADER = "\n -(%d) [%s]=[%s]";
	private static final String FORMAT_STATUS = "Http status=[%d][%s]";
	private static final String MESS_NO_ENTITY = "error.no.entity";
	private static final String MESS_IDS_NULL = "error.ids.null";
	private static final String MESS_VALUES_NULL = "error.values.null";
	private static final String MESS_TOO_MANY_HEADER = "error.too.many.headers";
	private static final String MESS_DELTA_NB_IDS_VALUES = "error.delta.nb.ids.values";

	private String pEncoding = null;	// Modifiable
	private boolean pHasBOM = false;	// Modifiable
	private final CResources pHttpClientResources;
	private final HttpResponse pHttpResponse; // Fixed
	private CXRsrcTextReadInfo pTextRead = null; // Modifiable

	private static final String TRANSFERT_ENCODING_CHUNKED = "chunked";
	private static final String HEADER_TRANSFERT_ENCODING = "Transfer-encoding";
	private static final String PREFIX_MIME_TEXT = "text/";
	private static final String MIME_XML = "application/xml";

	
	CHttpResponseAbstract(HttpResponse aHttpResponse) {
		pHttpClientResources = new CResources(CHttpResponseAbstract.class.getName());
		pHttpResponse = aHttpResponse;
	}

	public StringBuilder addDescrInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, LIB_HTTP, pHttpResponse.getProtocolVersion().getProtocol());
		aSB.append('\n');		
		CStringFacilities.addFormatedDescrInSB(aSB, FORMAT_STATUS, 
				new Object[]{pHttpResponse.getStatusLine().getStatusCode(), 
				pHttpResponse.getStatusLine().getReasonPhrase()});
		aSB.append('\n');		
		aSB.append(LIB_HEADERS);
		addHeadersResponseInSB(aSB);
		return aSB;
	}

	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr(LIB_HTTP, new String[]{pHttpResponse.getProtocolVersion().getProtocol()});
		aTB.append('\n');
		aTB.appendText(FORMAT_STATUS, 
				new Object[]{pHttpResponse.getStatusLine().getStatusCode(), 
				pHttpResponse.getStatusLine().getReasonPhrase()});
		aTB.append('\n');
		aTB.append(LIB_HEADERS);
		addHeadersResponseInTB(aTB);
		return aTB;
	}

	private StringBuilder addHeadersResponseInSB(StringBuilder aSB) {
		Header[] wHeaders = pHttpResponse.getAllHeaders();
		// -1 when there is no header array, so the loop body never runs.
		int wMax = wHeaders != null ? wHeaders.length : -1;
		for (int wI=0; wI<wMax; wI++) {
			Header wHeader = wHeaders[wI];
			CStringFacilities.addFormatedDescrInSB(aSB, FORMAT_HEADER,
					new Object[]{wI, wHeader.getName(), wHeader.getValue()});
		}
		return aSB;
	}
	
	private CTraceBuffer addHeadersResponseInTB(CTraceBuffer aTB) {
		Header[] wHeaders = pHttpResponse.getAllHeaders();
		int wMax = wHeaders != null ? wHeaders.length : -1;
		for (int wI=0; wI<wMax; wI++) {
			Header wHeader = wHeaders[wI];
			aTB.appendText(FORMAT_HEADER,
					new Object[]{wI, wHeader.getName(), wHeader.getValue()});
		}
		return aTB;
	}

	public void destroy() {
		// pHttpResponse vs http connection remains open
	}

	/**
	 * Precedence: cached or detected encoding, then the charset parameter of Content-Type (the
	 * Content-Encoding header names a compression, not a character set). The first value found is
	 * cached, and null is returned when none gives one.
	 */
	public String getContentEncoding() {
		if(!hasEncoding()) {
			if(hasEntity()) {
				setEncoding(EntityUtils.getContentCharSet(this.getEntity()));
			}
		}
		return pEncoding;
	}

	/**
	 * Returns the length of the content.
	 * Non-streaming entities return a well-defined content length value. Streaming entities
	 * return a negative value by default unless their implementation defines a different
	 * default length only applicable to that type of entities.
	 */
	public long getContentLength() {
		// -1 both when there is no entity and when a streaming entity does not know its length.
		if(hasEntity()) {
		  return getEntity().getContentLength();
		}
		return -1;
	}

	/**
	 * Optional method that may be used to determine the Content-Type header for HTTP servers
	 * @return equivalent to Header.getValue() of the Content-Type header
	 */
	public String getContentType() {
		if(hasContentType()) {
			return getHeaderContentType().getValue();
		}
		// Empty string rather than null when the entity has no Content-Type.
		return EMPTY;
	}

	/**
	 * Suitable for images, non text content, etc
	 * @return equivalent to EntityUtils.toByteArray(HttpEntity)
	 */
	public byte[] getData() {
		// Reads the entity content with no caching; a streaming entity cannot be read a second
		// time, here or by getText. Checked exceptions are wrapped, runtime ones rethrown
		// unchanged.
		try {
			if(!hasEntity()) {
				String wMess = this.getHttpClientResources().getMessage(MESS_NO_ENTITY);
				throw new RuntimeException(wMess);
			}
			byte[] wByteArray = EntityUtils.toByteArray(this.getEntity());
			traceGetData(wByteArray.length);
			return wByteArray;
		} catch (Exception e) {
			if(e instanceof RuntimeException) {
				throw (RuntimeException) e;
			} else {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Every Java platform must support ISO-8859-1, so the fallback branch is not expected to run.
	 */
	private Charset getDefaultCharset() {
		// default ISO-8859-1 to read 8 bit encoded text when no character set is given
		Charset wResult = null;
		try {
			wResult = Charset.forName("ISO-8859-1");
		} catch (UnsupportedCharsetException e) {
			wResult = Charset.defaultCharset();
		}
		return wResult;
	}
	
	/**
	 * Returns the entity if any.
	 * Non-existent entity is represented as 'null'.
	 * @return the entity, or 'null' if not present
	 */
	private HttpEntity getEntity() {
		return pHttpResponse.getEntity();
	}

	/**
	 * Simple test for the presence of a Header and value.
	 * @param aName header simple name. example: "Content-Type"
	 * @return value of header. example: "text/html; charset=ISO-8859-1"
	 */
	public String getHeader(String aName) {
		// Only one header ex: Content-Type
		if((pHttpResponse != null) && (pHttpResponse.getLastHeader(aName) != null) ) {
			return this.pHttpResponse.getLastHeader(aName).getValue();
		}
		return null;
	}

	private Header getHeaderContentEncoding() {
		// Only one header
		if(hasEntity()) {
			return getEntity().getContentEncoding();
		}
		return null;
	}

	private Header getHeaderContentType() {
		// Only one header
		if(hasEntity()) {
			return getEntity().getContentType();
		}
		return null;
	}
	
	/**
	 * Copies all headers from the response in corresponding array elements
	 * @param aIds array to fill of header names
	 * @param aValues array to fill of header values
	 * @return number of headers copied, warning in iIds and aValues only the first elements are relevant
	 */
	public int getHeaders(String[] aIds, String[] aValues) {
		if(aIds == null) {
			String wMess = this.getHttpClientResources().getMessage(MESS_IDS_NULL);
			throw new RuntimeException(wMess);
		} else if(aValues == null){
			String wMess = this.getHttpClientResources().getMessage(MESS_VALUES_NULL);
			throw new RuntimeException(wMess);
		} else if(aIds.length != aValues.length) {
			String wMess = this.getHttpClientResources().getMessage(MESS_DELTA_NB_IDS_VALUES, 
					new Object[]{aIds.length, aValues.length});
			throw new RuntimeException(wMess);
		}
		int wMaxReturnedHeader = aIds.length;
		Header[] wHeaders = pHttpResponse.getAllHeaders();
		int wMax = wHeaders != null ? wHeaders.length : -1;
		if(wMax > wMaxReturnedHeader) {
			String wMess = this.getHttpClientResources().getMessage(MESS_TOO_MANY_HEADER);
			throw new RuntimeException(wMess);
		}
		for (int wI=0; wI<wMax; wI++) {
			Header wHeader = wHeaders[wI]; 
			aIds[wI] = wHeader.getName();
			aValues[wI] = wHeader.getValue();
		}
		return wMax;
	}
	

	private CResources getHttpClientResources() {
		return pHttpClientResources;
	}


	/**
	 * @return equivalent to HttpResponse.getLocale().toString(), null value never return not optimization
	 */
	public String getLocale() {
		// Empty string rather than null when no locale is set.
		if(hasLocale())  {
			return pHttpResponse.getLocale().toString();
		}
		return EMPTY;
	}
	
	/**
	 * @return unmodified from HttpClient HttpResponse
	 */
	public Object getOriginResponse() {
		return pHttpResponse;
	}

	/**
	 * Equivalent to HttpResponse.getStatusLine().getReasonPhrase()
	 */
	public String getReasonPhrase() {
		return pHttpResponse.getStatusLine().getReasonPhrase();
	}

	/**
	 * Equivalent to HttpResponse.getStatusLine().getStatusCode()
	 */
	public int getStatusCode() {
		return pHttpResponse.getStatusLine().getStatusCode();
	}

	/**
	 * Reads the whole entity content once, detecting encoding and BOM
	 * @return text content read by CXRsrcTextUnicodeReader.readAll
	 */
	public String getText() {
		// The stream is read only on the first call and the result is kept in pTextRead, so later
		// calls return the same text without touching the entity again.
		try {
			if(pTextRead == null) {
				if(!hasEntity()) {
					String wMess = this.getHttpClientResources().getMessage(MESS_NO_ENTITY);
					throw new RuntimeException(wMess); 
				}
				// The encoding found so far is only a hint; ISO-8859-1 is used when none is known.
				pTextRead = CXRsrcTextUnicodeReader.readAll(
						getEntity().getContent(), 
						getContentEncoding(), 
						getDefaultCharset());
				// Overwrites any header-derived encoding with the one actually detected, which
				// later getContentEncoding calls then return.
				this.setEncoding(pTextRead.getEncoding());
				this.setHasBom(pTextRead.hasBOM());
				traceGetText(getContentType(), getContentEncoding(), hasBOM());
			}
			return pTextRead.getContent();
		} catch (Exception e) {
			// RuntimeException in java.lang or various 
			// IllegalStateException, IOException, ParseException or UnsupportedEncodingException
			throw new RuntimeException(e);
		}
	}

	/**
	 * @return test if getText() detect BOM header
	 */
	private boolean hasBOM() {
		return pHasBOM;
	}

	/**
	 * Test if HttpEntity return a container Charset or Charset was detected by getText()
	 * @return true if HasContentEncoding false otherwise
	 */
	public boolean hasContentEncoding() {
		// Also true after getText has detected an encoding, even without a header.
		return hasEncoding() || hasHeaderContentEncoding();
	}

	/**
	 * @return true if HttpEntity return a not null container Content-Type
	 */
	public boolean hasContentType() {
		return getHeaderContentType() != null;
	}

	/**
	 * @return true if getText() detect encoding
	 */
	private boolean hasEncoding() {
		return pEncoding != null;
	}

	/**
	 * @return true if HttpResponse return a not null HttpEntity
	 */
	public boolean hasEntity() {
		return pHttpResponse.getEntity() != null;
	}

	/**
	 * @return true if getHeaderContentEncoding() or getEntity().getContentEncoding() return a not null container Content-Encoding
	 */
	private boolean hasHeaderContentEncoding() {
		return getHeaderContentEncoding() != null;
	}

	/**
	 * @return true if getLocale() or HttpResponse.getLocale() return a not null container locale
	 */
	public boolean hasLocale() {
		return pHttpResponse.getLocale() != null;
	}

	/**
	 * Test if getData is appropriate to read data
	 * @return true if isText() is false
	 * false otherwise
	 */
	public boolean isBinary() {
		// Also true when there is no Content-Type at all.
		return !isText();
	}
	
	/**
	 * @return true if the Transfer-encoding header is "chunked"
	 * false otherwise
	 */
	public boolean isChunked() {
		// Only a value equal to "chunked", ignoring case, counts; a list such as "gzip, chunked"
		// gives false.
		Header wHeaderTE = pHttpResponse.getFirstHeader(HEADER_TRANSFERT_ENCODING);
		return wHeaderTE != null && TRANSFERT_ENCODING_CHUNKED.equalsIgnoreCase(wHeaderTE.getValue());
	}
	
	/**
	 * @return true if HttpStatus code between 200 and 299
	 * false otherwise
	 */
	public boolean isOk() {
		// Integer division: 204/100 = 2 gives true, 199/100 = 1 and 302/100 = 3 give false.
		return getStatusCode()/100 == 2;
	}

	
	/**
	 * Test if getText() is appropriate to read data
	 * @return true if Mime content type begin with "text/" or begin with "application/xml"
	 * false otherwise
	 */
	public boolean isText() {
		// Prefix test on the lowercased value, so "application/xml; charset=UTF-8" and "TEXT/HTML"
		// match but "application/xhtml+xml" does not.
		String wMime = getContentType();
		if(wMime == null || wMime.length() == 0) {
			return false;
		}
		wMime = wMime.toLowerCase();
		if(wMime.startsWith(PREFIX_MIME_TEXT)) { 
			return true;
		}
		if(wMime.startsWith(MIME_XML)) {
			return true;
		}
		return false;
	}

	private void setEncoding(String aEncoding) {
		// From getText()
		pEncoding = aEncoding;
	}

	private void setHasBom(boolean aHasBom) {
		// From getText()
		pHasBOM = aHasBom;
	}

	/**
	 * The buffer taken with popTraceBuffer must always be returned with pushTraceBuffer.
	 */
	private void traceGetData(int wSize) {
		// Debug trace example [getData]:  Size=[2622]
		ITracer wTracer = this.getTracer();
		boolean wTraceDebugOn = wTracer.isTraceDebugOn();
		if(wTraceDebugOn) {
		CTraceBuffer wTB = wTracer.popTraceBuffer();
			wTB.appendMethodName("getData"); 
			wTB.appendDescr("Size", wSize); 
			if(wTraceDebugOn) {
				wTracer.trace(this, 9, wTB); 
			}
			wTracer.pushTraceBuffer(wTB);
		}		
	}

	/**
	 * Public so subclasses can supply a real tracer; the trace methods build a buffer only when
	 * isTraceDebugOn is true.
	 */
	public ITracer getTracer() {
		return CTracerNull.getInstance();
	}
	
	protected void traceGetText(String aContentType, String aContentEncoding, boolean aHasBom) {
		// Debug trace example [getText]:  ContentType=[text/html; charset=ISO-8859-1] ContentEncoding=[ISO-8859-1] HasBOM=[false]
		ITracer wTracer = this.getTracer();
		if(wTracer != null) {
			boolean wTraceDebugOn = wTracer.isTraceDebugOn();
			if(wTraceDebugOn) {
			CTraceBuffer wTB = wTracer.popTraceBuffer();
				wTB.appendMethodName("getText"); 
				wTB.appendDescr("ContentType", new String[]{aContentType}); 
				wTB.appendDescr("ContentEncoding", new String[]{aContentEncoding}); 
				wTB.appendDescr("HasBom", aHasBom);
				if(wTraceDebugOn) {
					wTracer.trace(this, 9, wTB); 
				}
				wTracer.pushTraceBuffer(wTB);
			}	
		}
	}	

}
