package com.zenvonor.x3.xdt.http.server;

import com.zenvonor.x3.xdt.http.server.servlet.HelpServlet;
import com.zenvonor.x3.xdt.http.server.servlet.SdataServlet;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.http.HttpService;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Tracks every HttpService, but only the one whose other.info equals PLUGIN_ID gets resources,
 * servlets and the port file.
 */
public class X3HttpServiceTracker extends ServiceTracker {

	private static final String RESOURCES_ROOT = "/safex3/studio"; //$NON-NLS-1$

	public X3HttpServiceTracker(BundleContext context) {
		super(context, HttpService.class.getName(), null);
	}

	@Override
	public Object addingService(ServiceReference reference) {

		HttpService httpService = (HttpService) super.addingService(reference);

		// this means the service is not successfully registered. No point
		// in trying to register servlets and resources with it
		if (httpService == null) {
			return null;
		}

		Object ref = reference.getProperty("other.info"); //$NON-NLS-1$
		if (X3HttpServerActivator.PLUGIN_ID.equals(ref)) {
			try {
				// A registration failure is printed only; the port is still saved below.
				httpService.registerResources(RESOURCES_ROOT, "WebContent", null); //$NON-NLS-1$
				httpService.registerServlet("/sdata", new SdataServlet(), null, null); //$NON-NLS-1$ //$NON-NLS-2$
				httpService.registerServlet("/help", new HelpServlet(), null, null); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (Exception e) {
				e.printStackTrace();
			}

			// called after the servlets are registered
			this.registered(reference);
		}
		return httpService;
	}

	@Override
	public void removedService(ServiceReference reference, Object service) {

		final Object ref = reference.getProperty("other.info"); //$NON-NLS-1$
		if (X3HttpServerActivator.PLUGIN_ID.equals(ref)) {

			// handle before unregistering the resources
			this.unregistering(reference);

			final HttpService httpService = (HttpService) service;
			httpService.unregister(RESOURCES_ROOT);
			httpService.unregister("/sdata"); //$NON-NLS-1$
		}

		super.removedService(reference, service);
	}

	/**
	 * Update the port information when the registration occurs
	 */
	private void registered(ServiceReference ref) {

		// getPort yields 0 when the property is neither a String nor an Integer, and 0 is then
		// saved.
		final int listeningPort = X3HttpServer.getPort(ref);
		X3HttpServer.RunningConfig.saveHttpListeningPort(listeningPort);
	}

	private void unregistering(ServiceReference ref) {

		// Runs before the resources are unregistered; it also releases the file lock.
		X3HttpServer.RunningConfig.deleteHttpListeningPort();
	}
}
