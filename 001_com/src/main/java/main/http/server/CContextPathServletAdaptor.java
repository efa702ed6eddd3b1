package main.http.server;

import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Hands requests to a servlet as if the servlet were deployed under its own context path (the
 * alias): the alias moves from the servlet path to the context path, so a JSP requested as
 * "/infos/pools.jsp" is seen by the JSP servlet as "/pools.jsp" of the context "/infos".
 */
public class CContextPathServletAdaptor implements Servlet {

	private final String pContextPath;
	private final Servlet pDelegate;

	public CContextPathServletAdaptor(Servlet aDelegate, String aContextPath) {
		pDelegate = aDelegate;
		// "/" or an empty path adds nothing to the context path
		pContextPath = (aContextPath == null || aContextPath.equals("/")) ? "" : aContextPath;
	}

	/**
	 * Life cycle calls go to the delegate unchanged; only requests are wrapped.
	 */
	public void destroy() {
		pDelegate.destroy();
	}

	public ServletConfig getServletConfig() {
		return pDelegate.getServletConfig();
	}

	public String getServletInfo() {
		return pDelegate.getServletInfo();
	}

	public void init(ServletConfig aConfig) throws ServletException {
		pDelegate.init(aConfig);
	}

	public void service(ServletRequest aRequest, ServletResponse aResponse) throws ServletException, IOException {
		// The cast requires HTTP requests; any other kind fails with ClassCastException.
		pDelegate.service(new HttpServletRequestWrapper((HttpServletRequest) aRequest) {
			@Override
			public String getContextPath() {
				// With the alias "/infos" and the context path "", the delegate sees "/infos".
				return super.getContextPath() + pContextPath;
			}

			@Override
			public String getServletPath() {
				String wPath = super.getServletPath();
				// "/infos/pools.jsp" becomes "/pools.jsp". A path without the alias is returned as
				// it is, and an empty alias removes nothing.
				return wPath.startsWith(pContextPath) ? wPath.substring(pContextPath.length()) : wPath;
			}
		}, aResponse);
	}
}
