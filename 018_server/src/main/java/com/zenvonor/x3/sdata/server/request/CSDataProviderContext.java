/*
 * Wraps one Apache HttpCore request/response pair as a provider context. The constructor pulls
 * everything out of the request up front: the HTTP method, the format parameter, the conditional
 * and language headers, the authorization header, a UTF-8 XML body parsed to a DOM, and the query
 * clause. Later, once a request object with a reply is attached, writeResponse turns that reply
 * into the HTTP response. It writes a 401 challenge when the request is not authorized, a 301 for
 * redirects, the content with its status, Location and ETag, or a 503 when no request object
 * exists.
 */
package com.zenvonor.x3.sdata.server.request;

import com.ixvodex.util.xml.CDomFacilities;
import com.zenvonor.x3.shared.bundles.EHttpMethod;
import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.IContent;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataContext;
import com.zenvonor.x3.shared.sdata.interfaces.request.IProviderContext;
import com.zenvonor.x3.shared.sdata.interfaces.request.ISDataResponse;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDefs;
import com.zenvonor.x3.shared.sdata.util.CHttpProviderContext;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.protocol.HTTP;
import org.w3c.dom.Document;

public class CSDataProviderContext extends CHttpProviderContext {
	@X3Context
	public ISDataContext getX3Context() {return null;};
			
	/**
	 * Default 200 OK response; the first constructor replaces it with the response it is given.
	 */
	HttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1 , HttpStatus.SC_OK , "OK");
	HttpRequest request;
	
	
	public CSDataProviderContext(HttpRequest aRequest, HttpResponse aResponse) throws CXSDataException  {
		super();
		this.setRequest(aRequest);
		this.setResponse(aResponse);
		String aMethod = aRequest.getRequestLine().getMethod();
		getX3Context().getTracer().trace("Http Method "+ aMethod);
		// Any method other than these four leaves the HTTP method at whatever the superclass
		// holds.
		if (aMethod.equals("GET")){
			this.setHttpMethod(EHttpMethod.GET);
		} else if (aMethod.equals("POST")){
			this.setHttpMethod(EHttpMethod.POST);			
		} else if (aMethod.equals("PUT")){
			this.setHttpMethod(EHttpMethod.PUT);
		} else if (aMethod.equals("DELETE")){
			this.setHttpMethod(EHttpMethod.DELETE);
		}
		
		Object param = getRequest().getParams().getParameter(FORMAT);
		if(param!=null)
			this.setFormat((String)param);
		
		// The value is read again from the request rather than cast from param, because param is
		// typed Object.
		param = getRequest().getLastHeader(IF_NONE_MATCH);
		if(param!=null)
			this.setHeaderIfNodeMatch(getRequest().getLastHeader(IF_NONE_MATCH).getValue());			
		
		param = getRequest().getLastHeader(IF_MATCH);
		if(param!=null)
			this.setHeaderIfMatch(getRequest().getLastHeader(IF_MATCH).getValue());
		
		param = getRequest().getLastHeader(ACCEPT_LANGUAGE);
		if(param!=null)
			this.setAcceptLanguage(getRequest().getLastHeader(ACCEPT_LANGUAGE).getValue());
		
		String auth = null;
		
		Header Hparam = getRequest().getLastHeader(AUTHORAZATION);
		if(Hparam!=null)
			auth = Hparam.getValue();
		
		// test si pas besoin d'authentification:
		if (aRequest.getRequestLine().getUri().endsWith("$schema")) {
			setRequestOk(true);
		}
		
		// This overwrites the flag set for $schema URIs just above, so a request without
		// credentials ends up not OK here; isRequestOk puts the $schema exemption back by testing
		// the path itself.
		if (auth!=null) {
			setRequestOk(true);			
			this.setAuthorization(auth);
		} else 
			setRequestOk(false);
		// fin de test authentification
		Hparam = getRequest().getLastHeader(HEADERLOCATION);
		if(Hparam!=null)
			setHeaderLocation(Hparam.getValue());
		
		if(getRequest() instanceof HttpEntityEnclosingRequest){
			//Init le XmlRequest
			HttpEntity wEntity = ((HttpEntityEnclosingRequest)getRequest() ).getEntity();
			if (wEntity != null) {
				try {
					// The body is decoded as UTF-8 line by line and each line is rejoined with
					// '\n', so CRLF endings reach the parser as plain LF.
					BufferedReader wReader = new BufferedReader(new InputStreamReader(wEntity.getContent(), HTTP.UTF_8));
					StringBuffer wBuffer = new StringBuffer();
					String wString = null;
					do {
						wString = wReader.readLine();
						if (wString != null) {
							wBuffer.append(wString).append('\n');
						} 
					} while (wString != null);
					if (wBuffer != null) {
						String bufferString = wBuffer.toString();
						if(!bufferString.contains("<?xml"))
							bufferString = "<?xml version='1.0' encoding='UTF-8'?>";
						Document wDom = CDomFacilities.getDocument(wBuffer.toString(), true);
						setXmlRequest(wDom);									
					}
				} catch (Exception e) {
					// A read or parse failure is only printed; the XML request stays unset and
					// construction goes on to the query clause.
					e.printStackTrace();
				}
			}
		}
				
		//Parse la queryClause
		String uri = aRequest.getRequestLine().getUri();
		// Only the text after the first '?' is handed on, e.g. "/app/ctr/ds/orders?where=a" gives
		// "where=a".
		if(uri.indexOf('?') >= 0){
			uri = aRequest.getRequestLine().getUri().substring(uri.indexOf('?') + 1);
			if(uri != null)
				parseQueryClause(uri);
		}
	}
	
	
	
	public CSDataProviderContext(IProviderContext aContext){
		super(aContext);
	}
	


	@Override
	public IProviderContext clone() {
		// Copies through the context constructor, so the clone gets the default 200 response
		// object and not the original one.
		return new CSDataProviderContext(this);
	}

	public HttpRequest getRequest() {
		return request;
	}

	public HttpResponse getResponse() {
		return response;
	}

	@Override
	public boolean isRequestOk() {
		String wUri = this.getRequest().getRequestLine().getUri();
		int wQuery = wUri.indexOf('?');
		// The query string is cut off before the suffix test, so "/app/ctr/ds/$schema?format=x"
		// counts as OK even without an Authorization header.
		return super.isRequestOk() || (wQuery >= 0 ? wUri.substring(0, wQuery) : wUri).endsWith("$schema");
	}
	



	public void setRequest(HttpRequest request) {
		this.request = request;
	}



	public void setResponse(HttpResponse response) {
		this.response = response;
	}

	@Override
	public void writeResponse() {
		try {
			if	(!this.isRequestOk()) {
					this.getX3Context().getTracer().trace(this, "401 unauthorization : ask to authenticate Basic");
					// Only a configured value of BASIC (in any case) is echoed in the challenge as
					// written; every other value, and a missing one, produces "Basic
					// realm=\"X3\"".
					response.setStatusCode(CDefs.EHttpStatus.UNAUTHORIZED.getStatus());
					String authorisation = getX3Context().getServiceConfig().getProperty(ALL_SDATA_AUTHORISATION);
					if(authorisation!=null){
						if(authorisation.equalsIgnoreCase("BASIC"))
							response.setHeader("WWW-Authenticate", authorisation+" realm=\"X3\"");
						else if(authorisation.equalsIgnoreCase("SageSSO"))
							response.setHeader("WWW-Authenticate", "Basic realm=\"X3\"");
						else
							response.setHeader("WWW-Authenticate", "Basic realm=\"X3\"");
					}
					else
						response.setHeader("WWW-Authenticate", "Basic realm=\"X3\"");

					return;
			}	
			if (getIRequest() != null) {
				ISDataResponse wReply = getIRequest().getReply();
				// A redirect reply becomes a 301 with a Location header and a short fixed text
				// body; no content is dumped.
				if(wReply.getStatus() == CDefs.EHttpStatus.REDIRECT){
					String url = wReply.getRedirectAddress();
					response.setStatusCode(HttpStatus.SC_MOVED_PERMANENTLY);
					response.setHeader("Location", url );
					String wStringOut = "redirection X3Web Client ";			
					HttpEntity wEntity = new StringEntity(wStringOut, "",HTTP.UTF_8);
					response.setEntity(wEntity);
					return;
				} else {
					
					// A reply without content leaves the response with its current status and no
					// entity.
					if (wReply.getContent() != null) {
						IContent wContent = wReply.getContent();
						wContent.setProviderContext(this);
						// A null status is written back to the reply as OK, so later readers of
						// the reply see the status that was sent.
						if(wReply.getStatus()!=null) {
							response.setStatusCode(wReply.getStatus().getStatus());
						}
						else {
							response.setStatusCode(CDefs.EHttpStatus.OK.getStatus());
							wReply.setStatus(CDefs.EHttpStatus.OK);
						}
						if(wReply.getLocation()!=null)
							response.addHeader("Location", wReply.getLocation());
						// The ETag is set from the content before the content is dumped to the
						// entity string.
						setEtag(wContent);
						String wStringOut = wContent.dumpInString();
						this.getX3Context().getTracer().trace(wStringOut);
						HttpEntity wEntity = new StringEntity(wStringOut, wContent.getContentType(), HTTP.UTF_8);
						response.setEntity(wEntity);
					}
				}
			} else {
				//Service non disponible : erreur 503
				response.setStatusCode(CDefs.EHttpStatus.SERVICEUNAVAIL.getStatus());
			}
		} catch (Exception e) {
			// Failures are only printed, so the response may be left partly filled, for example
			// with a status but no entity.
			e.printStackTrace();
		}
	}
	
}
