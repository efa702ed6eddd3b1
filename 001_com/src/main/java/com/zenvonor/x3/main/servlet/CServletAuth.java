package com.zenvonor.x3.main.servlet;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CResources;
import com.zenvonor.x3.bridge.bundle.sso.sage.IServiceSSoSage;
import com.zenvonor.x3.sso.sage.interfaces.ISsoIdentity;

import java.io.StringWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.w3c.dom.Element;

/**
 * Authentication endpoint of the main web application ("/auth"): the SSO token of the request
 * (parameter "token") is checked by the SSO service; a valid token gets the identity of its user
 * as XML, any other request 401.
 */
public class CServletAuth extends CServletBase2 {

	private static final long serialVersionUID = 1L;
	private static final String PARAM_TOKEN = "token";

	public CServletAuth(ITracer aTracer, CResources aResources, BundleContext aContext) {
		super(aTracer, aResources, aContext);
	}

	@Override
	protected void doRequest(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException {
		try {
			IServiceSSoSage wSso = getSsoService();
			if (wSso == null) {
				// 503 when the SSO service is not registered, before the token is read.
				aResponse.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE, IServiceSSoSage.class.getName());
				return;
			}
			String wToken = aRequest.getParameter(PARAM_TOKEN);
			ISsoIdentity wIdentity;
			try {
				// A request without a "token" parameter gets no identity and so a 401.
				wIdentity = wToken != null ? wSso.getUserIdentity(wToken) : null;
			} catch (Exception e) {
				// a token that can't be read, or whose signature fails, is no valid token
				wIdentity = null;
			}
			// An identity that is present but not a valid entity is refused the same way as a
			// missing one.
			if (wIdentity == null || !wIdentity.isValidEntity()) {
				aResponse.sendError(HttpServletResponse.SC_UNAUTHORIZED);
				return;
			}
			Element wXml = wSso.serialised(wIdentity);
			StringWriter wWriter = new StringWriter();
			// A transformer with no stylesheet copies the DOM element as it is into the string.
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(wXml), new StreamResult(wWriter));
			aResponse.setContentType("text/xml;charset=utf-8");
			// Encoded in UTF-8 to match the charset declared in the content type.
			aResponse.getOutputStream().write(wWriter.toString().getBytes("UTF-8"));
		} catch (Exception e) {
			throw new ServletException(CException.eMiniInString(e), e);
		}
	}

	/**
	 * Returns null while the SSO service is not registered.
	 */
	private IServiceSSoSage getSsoService() {
		ServiceReference<?> wRef = getBundleContext().getServiceReference(IServiceSSoSage.class.getName());
		return wRef != null ? (IServiceSSoSage) getBundleContext().getService(wRef) : null;
	}
}
