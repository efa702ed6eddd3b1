package com.zenvonor.x3.main.servlet;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CResources;
import com.zenvonor.x3.shared.sdata.interfaces.request.IProviderContext;
import com.zenvonor.x3.shared.sdata.interfaces.services.IServiceServerSData;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import main.http.server.CSDataProviderContextServlet;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * SData endpoint of the main web application ("/sdata"): each request becomes a provider
 * context over the servlet request and response, is executed by the SData server service, and
 * the context writes the reply (401 when the request is not authenticated).
 */
public class CSDataSvc extends CServletBase2 {

	/**
	 * Serialized with the servlet, so keep it unchanged while instances stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private static final String ALIAS_SDATA = "/sdata";

	public CSDataSvc(ITracer aTracer, CResources aResources, BundleContext aContext) {
		super(aTracer, aResources, aContext);
	}

	/**
	 * The uri handed to the server is the path below "/sdata", as the SData server expects it.
	 */
	@Override
	protected void doRequest(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException {
		try {
			IServiceServerSData wServer = getServerService();
			if (wServer == null) {
				// No SData server service is registered: 503, with the service interface name as
				// the message.
				aResponse.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE, IServiceServerSData.class.getName());
				return;
			}
			String wUri = aRequest.getRequestURI().replace(ALIAS_SDATA, "");
			// getRequestURL holds no query string, so it is added back: a query "q=1" adds "?q=1",
			// and no query adds nothing.
			String wUrl = aRequest.getRequestURL() + (aRequest.getQueryString() != null ? "?" + aRequest.getQueryString() : "");
			IProviderContext wContext = new CSDataProviderContextServlet(aRequest, aResponse);
			// writeResponse runs even when the request is not OK, so an unauthenticated request
			// still gets its reply.
			if (wContext.isRequestOk()) {
				wServer.execRequest(wUri, wUrl, wContext);
			}
			wContext.writeResponse();
		} catch (Exception e) {
			// Any failure, including a failing sendError, reaches the container as a
			// ServletException.
			throw new ServletException(CException.eMiniInString(e), e);
		}
	}

	/** An SData update (PUT) or delete (DELETE) runs as the other requests do. */
	@Override
	protected void doPut(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException {
		doRequest(aRequest, aResponse);
	}

	/**
	 * Same path as GET and POST, so every SData verb goes through doRequest.
	 */
	@Override
	protected void doDelete(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException {
		doRequest(aRequest, aResponse);
	}

	/**
	 * Looked up on each request, so a server service registered after the servlet is found without
	 * a restart; null while none is registered.
	 */
	private IServiceServerSData getServerService() {
		ServiceReference<?> wRef = getBundleContext().getServiceReference(IServiceServerSData.class.getName());
		return wRef != null ? (IServiceServerSData) getBundleContext().getService(wRef) : null;
	}
}
