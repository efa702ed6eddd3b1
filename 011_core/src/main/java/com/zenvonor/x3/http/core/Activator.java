/*
 * Publishes one HTTP bridge as an OSGi service when the bundle starts, and ends all of its
 * listeners when the bundle stops.
 */
package com.zenvonor.x3.http.core;

import com.zenvonor.x3.http.core.impl.CServiceHttpBridge;

import java.util.Hashtable;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

	CServiceHttpBridge pHttpServiceBridge;
	
	private static BundleContext context;

	static BundleContext getContext() {
		return context;
	}

	/*
	 * (non-Javadoc)
	 * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {

		pHttpServiceBridge = new CServiceHttpBridge();
		// This creates the bridge's listener map, so it must come before registration; consumers
		// then never see the bridge without its map.
		pHttpServiceBridge.initService();
		context.registerService(com.zenvonor.x3.http.core.IServiceHttpBridge.class.getName(), pHttpServiceBridge, new Hashtable<String, Object>());

	}

	/*
	 * (non-Javadoc)
	 * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		pHttpServiceBridge.endServices();
	}

}
