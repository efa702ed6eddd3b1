/*
 * Dispatches GET requests by their path info. Only the openInEditor service path, compared
 * ignoring case, is served, through one OpenInEditorRequest created on first use and reused
 * afterwards; any other path gets 404. POST, PUT, DELETE and OPTIONS pass straight to
 * HttpServlet's inherited handling. enumHeaders prints request details and every header value to
 * standard output.
 */
package com.zenvonor.x3.xdt.http.server.servlet;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 	HTTP SDATA services invoked from web browser
 */
public class SdataServlet extends HttpServlet {

	private static final long serialVersionUID = -8090061121015794593L;

	public static final String ALIAS = "/sdata"; 

	/**
	 * Created lazily by doGet on the first matching request and kept for the servlet's lifetime.
	 */
	private OpenInEditorRequest openInEditorRequest;

	/**
	 * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		String path = req.getPathInfo();
		// Path info is the part after the servlet mapping, so it must equal the whole service
		// path, /safex3/studio/-/$service/openInEditor. A null path info never matches.
		if (OpenInEditorRequest.PATH.equalsIgnoreCase(path)) {
			if (openInEditorRequest == null) {
				openInEditorRequest = new OpenInEditorRequest();
			}
			openInEditorRequest.doGet(req, resp);
		} else {
			// Every other path, including the builtinInfo path, ends here with 404.
			resp.sendError(HttpServletResponse.SC_NOT_FOUND);
		}
	}

	/**
	 * @see HttpServlet#doPost(HttpServletRequest, HttpServletResponse)
	 */
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// Delegating unchanged keeps HttpServlet's default response, which rejects the method.
		super.doPost(req, resp);
	}

	/**
	 * @see HttpServlet#doPut(HttpServletRequest, HttpServletResponse)
	 */
	protected void doPut(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		super.doPut(req, resp);
	}

	/**
	 * @see HttpServlet#doDelete(HttpServletRequest, HttpServletResponse)
	 */
	protected void doDelete(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		super.doDelete(req, resp);
	}

	/**
	 * @see HttpServlet#doOptions(HttpServletRequest, HttpServletResponse)
	 */
	protected void doOptions(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// The inherited handling builds the OPTIONS reply.
		super.doOptions(req, resp);
	}

	/**
	 * Enumerates HTTP headers of the given HTTP request
	 * 
	 * @param req
	 */
	private void enumHeaders(HttpServletRequest req) {
		System.out.println("AuthType=" + req.getAuthType());
		System.out.println("ContextPath=" + req.getContextPath());
		System.out.println("Method=" + req.getMethod());
		System.out.println("RequestURI=" + req.getRequestURI());
		for (Enumeration<?> enumNames = req.getHeaderNames(); enumNames.hasMoreElements();) {
			String headerName = (String) enumNames.nextElement();
			// A header sent several times prints one line per value, each prefixed with the header
			// name.
			for (Enumeration<?> enumValues = req.getHeaders(headerName); enumValues.hasMoreElements();) {
				System.out.println(headerName + ": " + enumValues.nextElement());
			}
		}
	}
}
