package com.zenvonor.x3.shared.bundles;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CResources;

import javax.servlet.http.HttpServlet;

/**
 * Base of the servlets of the runtime web application: the tracer and the resources (messages and
 * labels in the install language) given by the web application that registers the servlet.
 */
public abstract class CServletBase extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private static final String SEGMENT_HTML = "/html/";
	private static final String SEGMENT_WSDL = "/wsdl/";

	protected final ITracer pTracer;
	protected final CResources pResources;

	protected CServletBase(ITracer aTracer, CResources aResources) {
		super();
		pTracer = aTracer;
		pResources = aResources;
	}

	/**
	 * The URL of the request without query string, session part nor ending '/'.
	 */
	protected String extractUrlRoot(String aRequestUrl) {
		String wUrl = aRequestUrl;
		// The query string is cut first, then the ';' part, then every ending '/':
		// "/app/doc/;s=1?a=b" gives "/app/doc".
		int wPos = wUrl.indexOf('?');
		if (wPos > -1) {
			wUrl = wUrl.substring(0, wPos);
		}
		wPos = wUrl.indexOf(';');
		if (wPos > -1) {
			wUrl = wUrl.substring(0, wPos);
		}
		while (wUrl.endsWith("/")) {
			wUrl = wUrl.substring(0, wUrl.length() - 1);
		}
		return wUrl;
	}

	/**
	 * The kind of page asked: a page of the documentation (".../html/..."), a WSDL (".../wsdl/...")
	 * or else a page the servlet builds and forwards to a JSP.
	 */
	protected EPageType extractPageType(String aUrlRoot) {
		// HTML is tested first, so a root holding both segments is HTML. The segment needs a '/'
		// on each side: a root ending in "/html", as extractUrlRoot leaves it, is FORWARD.
		if (aUrlRoot.contains(SEGMENT_HTML)) {
			return EPageType.HTML;
		}
		if (aUrlRoot.contains(SEGMENT_WSDL)) {
			return EPageType.WSDL;
		}
		return EPageType.FORWARD;
	}

	protected String getLabel(String aKey) {
		return pResources.getLabel(aKey);
	}

	protected String getMessage(String aKey) {
		return pResources.getMessage(aKey);
	}

	protected String getMessage(String aKey, Object... aValues) {
		return pResources.getMessage(aKey, aValues);
	}
}
