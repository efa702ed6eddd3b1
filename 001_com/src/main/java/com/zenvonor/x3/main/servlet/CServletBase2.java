package com.zenvonor.x3.main.servlet;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CResources;
import com.zenvonor.x3.shared.bundles.CServletBase;

import org.osgi.framework.BundleContext;

/**
 * Base of the servlets of the main web application that reach OSGi services through the bundle
 * context of the web application.
 */
public abstract class CServletBase2 extends CServletBase {

	private static final long serialVersionUID = 1L;

	private final transient BundleContext pBundleContext;

	protected CServletBase2(ITracer aTracer, CResources aResources, BundleContext aContext) {
		super(aTracer, aResources);
		pBundleContext = aContext;
	}

	public BundleContext getBundleContext() {
		return pBundleContext;
	}
}
