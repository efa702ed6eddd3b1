package com.zenvonor.x3.main.servlet;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CResources;
import com.zenvonor.x3.shared.bundles.CServletBase;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.framework.BundleContext;

/**
 * Base of the servlets of the main web application that reach OSGi services through the bundle
 * context of the web application.
 */
public abstract class CServletBase2 extends CServletBase {

	private static final long serialVersionUID = 1L;

	/**
	 * Transient: the servlet is serialized without its bundle context, so a deserialized instance
	 * has none.
	 */
	private final transient BundleContext pBundleContext;

	protected CServletBase2(ITracer aTracer, CResources aResources, BundleContext aContext) {
		super(aTracer, aResources);
		pBundleContext = aContext;
	}

	public BundleContext getBundleContext() {
		return pBundleContext;
	}

	/**
	 * GET and POST both reach doRequest, which each servlet of the web application implements.
	 */
	@Override
	protected void doGet(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException {
		doRequest(aRequest, aResponse);
	}

	@Override
	protected void doPost(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException {
		doRequest(aRequest, aResponse);
	}

	/**
	 * Reached from doGet and doPost; subclasses may route more verbs to it.
	 */
	protected abstract void doRequest(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException;
}
