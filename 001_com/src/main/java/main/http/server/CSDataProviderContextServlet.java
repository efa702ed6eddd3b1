/*
 * Builds an SData provider context from one servlet request and later writes the SData reply back
 * to the matching response. The constructor records the HTTP method, query parameters and headers
 * through the inherited setters, then reads the whole body and, for XML content types, parses it
 * into a DOM; only after that does parseQueryClause read the request URI. writeResponse answers
 * 401 with a WWW-Authenticate challenge when the request is not authorized, 503 when no request
 * object is attached, and otherwise copies status, Location, ETag and the serialized content into
 * the response. The copy constructor used by clone leaves pRequest and pResponse null.
 */
package main.http.server;

import com.ixvodex.util.CXStringUtils;
import com.ixvodex.util.logging.IActivityLogger;
import com.ixvodex.util.xml.CDomFacilities;
import com.zenvonor.x3.shared.bundles.EHttpMethod;
import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.IContent;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataContext;
import com.zenvonor.x3.shared.sdata.interfaces.request.IProviderContext;
import com.zenvonor.x3.shared.sdata.interfaces.request.ISDataResponse;
import com.zenvonor.x3.shared.sdata.log.CSDataLog;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDefs;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDiagnosisDefs;
import com.zenvonor.x3.shared.sdata.syndication.diagnosis.CDiagnosis;
import com.zenvonor.x3.shared.sdata.util.CAbstractProviderContext;
import com.zenvonor.x3.shared.sdata.util.CHttpProviderContext;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;

/**
 * Specialization of the SDataProviderContext for Http servlet This class is
 * responsible of the construction of the SDataProviderContext from the http
 * request
 *
 */

public class CSDataProviderContextServlet extends CHttpProviderContext {

	private HttpServletRequest pRequest;
	private HttpServletResponse pResponse;

	public CSDataProviderContextServlet(HttpServletRequest aRequest, HttpServletResponse aResponse) throws CXSDataException {
		// The request and response are stored first because every later step reads them through
		// getRequest or the fields.
		setRequest(aRequest);
		setResponse(aResponse);

		setHeaderLocation(getRequest().getHeader(CAbstractProviderContext.HEADERLOCATION));
		// Only GET, POST, PUT and DELETE set the method; any other verb, such as HEAD, leaves it
		// unset here.
		String aMethod = pRequest.getMethod();
		getX3Context().getTracer().trace("Http Method " + aMethod);

		if (aMethod.equals("GET")) {
			setHttpMethod(EHttpMethod.GET);
		} else {
			if (aMethod.equals("POST")) {
				setHttpMethod(EHttpMethod.POST);
			} else {
				if (aMethod.equals("PUT")) {
					setHttpMethod(EHttpMethod.PUT);
				} else {
					if (aMethod.equals("DELETE")) {
						setHttpMethod((EHttpMethod.DELETE));
					}
				}
			}
		}

		setFormat(getRequest().getParameter(CAbstractProviderContext.FORMAT));
		setInclude(getRequest().getParameter(CAbstractProviderContext.INCLUDE));
		setSelect(getRequest().getParameter(CAbstractProviderContext.SELECT));
		setWhere(getRequest().getParameter(CAbstractProviderContext.WHERE));
		setOrderBy(getRequest().getParameter(CAbstractProviderContext.ORDERBY));
		// count and precedence pass -1, and startIndex passes 0, as the default value to strToInt.
		setCount(CXStringUtils.strToInt(getRequest().getParameter(CAbstractProviderContext.COUNT), -1));
		setSearch(getRequest().getParameter(CAbstractProviderContext.SEARCH));
		setVersion(getRequest().getParameter(CAbstractProviderContext.VERSION));
		setStartIndex(CXStringUtils.strToInt(getRequest().getParameter(CAbstractProviderContext.STARTINDEX), 0));
		setPrecedence(CXStringUtils.strToInt(getRequest().getParameter(CAbstractProviderContext.PRECEDENCE), -1));
		setTrackingId(getRequest().getParameter(CAbstractProviderContext.TRACKINGID));
		setAcceptLanguage(getRequest().getHeader(CAbstractProviderContext.ACCEPT_LANGUAGE));
		setHeaderIfMatch(getRequest().getHeader(CAbstractProviderContext.IF_MATCH));
		setHeaderIfNodeMatch(getRequest().getHeader(CAbstractProviderContext.IF_NONE_MATCH));
		String auth = getRequest().getHeader(CAbstractProviderContext.AUTHORAZATION);
		if (aRequest.getRequestURI().endsWith("$schema")) {
			setRequestOk(true);
		}
		// The request counts as authorized only when an Authorization header is present;
		// isRequestOk separately lets through URIs ending in "$schema".
		if (auth != null) {
			setRequestOk(true);
			setAuthorization(auth);
		} else
			setRequestOk(false);

		setAcceptLanguage(getRequest().getHeader(CAbstractProviderContext.ACCEPT_LANGUAGE));

		try {
			ServletInputStream wStream = aRequest.getInputStream();
			// Without a declared character encoding the body is decoded as UTF-8.
			String wCharset = aRequest.getCharacterEncoding() != null ? aRequest.getCharacterEncoding() : "UTF-8";
			BufferedReader wReader = new BufferedReader(new InputStreamReader(wStream, wCharset));
			StringBuffer wBuffer = new StringBuffer();
			String wString = null;
			// Lines are joined with a line break each, so the body keeps its text as sent.
			do {
				wString = wReader.readLine();
				if (wString != null) {
					wBuffer.append(wString).append('\n');
				}
			} while (wString != null);
			// An empty body, as in a typical GET, skips parsing and leaves no XML request set.
			if (wBuffer != null && wBuffer.length() != 0) {
				String rawRequest = wBuffer.toString();
				String requestBody = null;
				String wContentType = pRequest.getContentType();
				// Any content type containing "xml", such as application/atom+xml, is parsed;
				// other bodies are kept only as text.
				if (rawRequest != null && wContentType != null && wContentType.contains("xml")) {
					// parse request body to DOM
					rawRequest = rawRequest.substring(rawRequest.indexOf('<'));
					// A UTF-8 XML declaration is prepended only when the text holds no "<?xml"
					// anywhere.
					if (rawRequest.contains("<?xml")) {
						requestBody = rawRequest;
					} else {
						requestBody = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + rawRequest;
					}
					Document wDom = CDomFacilities.getDocument(requestBody, true);

					setXmlRequest(wDom);
				} else {
					requestBody = rawRequest;
				}
			}
		} catch (Exception e) {
			// Any failure while reading or parsing the body becomes a CXSDataException carrying a
			// fatal BadQueryParameter diagnosis with the BADREQUEST status, which aborts
			// construction.
			CDiagnosis wDiag = new CDiagnosis();
			wDiag.setStatusCode(400);
			wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.BadQueryParameter);
			wDiag.setSeverity(CDiagnosisDefs.ESeverity.FATAL.toString());
			wDiag.setMessage("can't parse request http body");
			wDiag.setStackTrace(e);
			wDiag.setStatusCode(CDefs.EHttpStatus.BADREQUEST.getStatus());
			CXSDataException wExec = new CXSDataException(wDiag);

			throw wExec;
		}
		// The URI is parsed last, so a body failure stops construction before this step.
		parseQueryClause(aRequest.getRequestURI());

	}

	/**
	 * Copy constructor used by clone: the parent constructor receives the given context, then
	 * several text fields are reset to empty strings.
	 */
	public CSDataProviderContextServlet(IProviderContext aContext) {
		super(aContext);
		setHeaderLocation("");
		setFormat("");
		setInclude("");
		setAuthorization("");
		setOrderBy("");
		setHeaderLocation("");
	}

	@Override
	public IProviderContext clone() {
		return new CSDataProviderContextServlet(this);
	}

	public HttpServletRequest getRequest() {
		return pRequest;
	}

	public HttpServletResponse getResponse() {
		return pResponse;
	}

	@X3Context
	public ISDataContext getX3Context() {
		return null;
	}

	@Override
	public boolean isRequestOk() {
		// Requests whose URI ends with "$schema" pass without an Authorization header.
		return super.isRequestOk() || getRequest().getRequestURI().endsWith("$schema");
	}

	@Override
	protected String setEtag(IContent aContent) throws CXSDataException {
		// The parent's token is also sent as the ETag response header; a null token leaves the
		// header out.
		String token = super.setEtag(aContent);
		if (token != null) {
			pResponse.setHeader("ETag", token);
		}
		return token;
	}

	public void setRequest(HttpServletRequest aResquest) {
		pRequest = aResquest;
	}

	public void setResponse(HttpServletResponse pResponse) {
		this.pResponse = pResponse;
	}

	@Override
	public void writeResponse() {
		try {
			// statusFinal tracks the status actually set so the activity log at the end can report
			// it.
			int statusFinal = 200;

			if (!isRequestOk()) {
				// generates Basic authentication string by default
				this.getX3Context().getTracer()
						.trace(this, "401 unauthorization : ask to authenticate Basic");
				pResponse.setStatus(401);
				// The ALL_SDATA_AUTHORISATION property picks the challenge: "BASIC" in any letter
				// case gives the property value plus realm, e.g. "basic realm="X3"", and any other
				// value, or none, gives "Basic realm="X3"".
				String authorisation = this.getX3Context().getServiceConfig()
						.getProperty(CAbstractProviderContext.ALL_SDATA_AUTHORISATION);
				if (authorisation != null) {
					if (authorisation.equalsIgnoreCase("BASIC")) {
						pResponse.setHeader("WWW-Authenticate", authorisation + " realm=\"X3\"");
					} else if (authorisation.equalsIgnoreCase("SageSSO")) {
						pResponse.setHeader("WWW-Authenticate", "Basic realm=\"X3\"");
					} else {
						pResponse.setHeader("WWW-Authenticate", "Basic realm=\"X3\"");
					}
				} else {
					pResponse.setHeader("WWW-Authenticate", "Basic realm=\"X3\"");
				}

				return;
			}

			// Without a processed request there is nothing to send, so the client gets 503 with no
			// body.
			if (this.getIRequest() == null) {
				pResponse.setStatus(503);
				statusFinal = 503;
				return;
			}
			ISDataResponse wReply = this.getIRequest().getReply();

			if (wReply == null) {
				return;
			}

			// A redirect sets 301, the Location header and a short text body, then falls through
			// to the checks below, so content in the reply is also written.
			if (wReply.getStatus() == CDefs.EHttpStatus.REDIRECT) {
				String url = wReply.getRedirectAddress();
				pResponse.setStatus(301);
				statusFinal = 301;
				pResponse.setHeader("Location", url);
				OutputStream out = pResponse.getOutputStream();
				String wStringOut = "redirection X3Web Client ";
				out.write(wStringOut.getBytes("UTF-8"));
				pResponse.setContentLength(wStringOut.getBytes("UTF-8").length);
			}

			// 304 is sent with no body, telling the client its cached copy is still current.
			if (wReply.getStatus() == CDefs.EHttpStatus.NOTMODIFIED) {
				pResponse.setStatus(CDefs.EHttpStatus.NOTMODIFIED.getStatus());
				statusFinal = CDefs.EHttpStatus.NOTMODIFIED.getStatus();
				return;
			}

			IContent wContent = null;

			// A reply with no content and a status other than 200 gets a generic fatal diagnosis
			// with code 500, rendered by getErrorMessage; with no content and a null or 200
			// status, nothing is written.
			if (wReply.getContent() == null && wReply != null && wReply.getStatus() != null
					&& wReply.getStatus().getStatus() != 200) {

				CDiagnosis wDiag = new CDiagnosis();
				wDiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.ERROR.toString());

				wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationDiagnosis);
				wDiag.setMessage("can't generate response for this request. Server brutally failed");
				wDiag.setSeverity(CDiagnosisDefs.ESeverity.FATAL.toString());
				wDiag.setStatusCode(500);

				CXSDataException Except = new CXSDataException(wDiag);
				Except.printStackTrace();
				wContent = this.getX3Context().getErrorMessage(Except);
			} else {
				wContent = wReply.getContent();
			}
			
			if (wContent != null) {
				OutputStream out = pResponse.getOutputStream();
				wContent.setProviderContext(this);
				// Content type, status and headers are all set before the first write, since a
				// committed response ignores later header changes.
				pResponse.setContentType(wContent.getContentType());

				if (wReply.getStatus() != null) {
					pResponse.setStatus(wReply.getStatus().getStatus());
					statusFinal = wReply.getStatus().getStatus();
				} else {
					// A missing status is stored as OK on the reply too, so later readers of the
					// reply see 200.
					pResponse.setStatus(200);
					wReply.setStatus(CDefs.EHttpStatus.OK);
					statusFinal = CDefs.EHttpStatus.OK.getStatus();
				}

				if (wReply.getLocation() != null) {
					pResponse.addHeader("Location", wReply.getLocation());
				}
				
				// setEtag adds the ETag header, so it must run before the body is written.
				setEtag(wContent);
				String wStringOut = wContent.dumpInString();
		
				getX3Context().getTracer().trace(wStringOut);	
				pResponse.setCharacterEncoding("UTF-8");
				// The padding is added before measuring, so Content-Length matches the UTF-8 bytes
				// written; "é" counts as two.
				wStringOut += "\n   ";
				pResponse.setContentLength(wStringOut.getBytes("UTF-8").length);
				out.write(wStringOut.getBytes("UTF-8"));
			
				
				// Each written reply is logged with its URL and final status under the configured
				// log directory; for a 500, the full body is logged as well.
				IActivityLogger logger = CSDataLog.getlogger(this.getX3Context().getServiceConfig().getLogDir().getAbsolutePath());
				logger.logInfo(this, "writeResponse"," url=["+this.getIRequest().getSDataRequest().getFullUrl() +"] status =["+ statusFinal +"]");
				if (statusFinal == 500)
				logger.logInfo(this, "ErroWrite","reponse =[" + wStringOut +"]");
			}
		

		} catch (Exception e) {
			// Errors while writing are only printed, and no status is changed afterwards.
			e.printStackTrace();
		}

	}
}
