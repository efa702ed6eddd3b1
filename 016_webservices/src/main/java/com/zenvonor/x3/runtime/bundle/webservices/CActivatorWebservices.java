package com.zenvonor.x3.runtime.bundle.webservices;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.zenvonor.x3.shared.bundles.CActivatorBase3;
import com.zenvonor.x3.shared.bundles.services.IServiceStubs;

import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Activator for the WebServices bundle.
 */
public class CActivatorWebservices extends CActivatorBase3 {

	/** Tracer Id for TRACER */
	private static final String TRACERWS_ID = "BNDLWS";

	private IServiceStubs        pServiceStubs;
	private ServiceTracker       pServiceStubsTracker;

	/** Tracer for "runtime.bundle.webservices" */
	private ITracer            pTracerWS = CTracerNull.getInstance();


	/**
	 * Set by every constructor call, so it refers to the most recently created activator; it is
	 * never cleared on stop.
	 */
	private static CActivatorWebservices sActivatorWebservices;

	/**
	 * Returns the last created activator.<br />
	 *
	 * @return CActivatorWebservices instance
	 */
	static CActivatorWebservices getActivatorWebservices() {
		return sActivatorWebservices;
	}

	public CActivatorWebservices() {
		sActivatorWebservices = this;
	}

	public void doStart(BundleContext aBundleContext) throws Exception {
		// Init services
		setBundleContext(aBundleContext);
		logDoStart();

		// Added before the services are registered, so this activator's listener also sees the
		// registration events that follow.
		aBundleContext.addServiceListener(this);  // Register in the bundle to listen to services/its status

		// Register services
		serviceConsoleRegister(aBundleContext);
		serviceConfigRegister(aBundleContext);
		// The trace service must be registered before initTracerWs, which asks it for the tracer.
		serviceTraceRegister(aBundleContext);
		serviceExtendsRegister(aBundleContext);
		serviceMessageRegister(aBundleContext);

		// Init tracers
		initTracerWs();

		// Runs after the config and message services are registered, since the stubs service is
		// built from their install params and messages.
		doStartServiceStubs(aBundleContext); // Create & store the service CServiceStubs in this bundle

		logExecutionContext();
		logDoStartEnd();
	}

	/**
	 * Creates the CServiceStubs service and stores it in this bundle.<br />
	 *
	 * @throws Exception
	 */
	private void doStartServiceStubs(BundleContext aBundleContext) throws Exception {
		String wServiceId = getServiceStubsId();

		log("doStartServiceStubs [%s]", new Object[]{wServiceId});

		// ---------------------------------------------------
		//  Create service CServiceStubs in this bundle
		// ---------------------------------------------------

		new CServiceStubsImpl(getServiceConfig().getInstallParams(), getServiceMessage());

		// The tracker looks the service up by interface name, so it can return any registered
		// IServiceStubs, not necessarily the instance created just above.
		pServiceStubsTracker = new ServiceTracker(aBundleContext, wServiceId, null);
		pServiceStubsTracker.open();

		// Reads the tracked service once at start; if none is registered yet this stores null and
		// hasServiceStubs reports false.
		setServiceStubs((IServiceStubs) pServiceStubsTracker.getService()); // Store the service CServiceStubs in this bundle

		log("Create & store the service [%s]"
				+ " in [%s]", new Object[]{wServiceId, getBundleSymbolicName()});
		log("doStartServiceStubs OK");
	}

	/**
	 * {@inheritDoc}<br />
	 *
	 * @throws Exception
	 *
	 */
	public void doStop(BundleContext aBundleContext) throws Exception {
		logDoStop();

		// The stubs tracker is closed first, while the services it was built from are still
		// registered.
		doStopServiceStubs(aBundleContext);

		getServiceTrace().closeTracer(pTracerWS);
		// After stop the tracer is null, not the null tracer, so getTracerWs callers must not use
		// it once the bundle is stopped.
		pTracerWS = null;

		// Unregister services

		serviceMessageUnregister(aBundleContext);
		// Unregistration runs in the reverse order of registration in doStart.
		serviceExtendsUnregister(aBundleContext);
		serviceTraceUnregister(aBundleContext);
		serviceConfigUnregister(aBundleContext);
		serviceConsoleUnregister(aBundleContext);

		logDoStopEnd();
	}

	private void doStopServiceStubs(BundleContext aBundleContext) throws Exception {
		log("doStopServiceStubs [%s]", new Object[]{getServiceStubsId()});
		// Assumes doStart completed; if the tracker was never opened this throws a
		// NullPointerException.
		pServiceStubsTracker.close();
		pServiceStubsTracker = null;
		razServiceStubs();
		log("doStopServiceStubs OK");
	}

	protected IServiceStubs getServiceStubs() {
		return pServiceStubs;
	}

	/**
	 * Returns the id of the services to be used.
	 *
	 * @return Service id
	 */
	public String getServiceStubsId() {
		// The interface name is used both as the tracker filter and as the id written to the logs.
		return IServiceStubs.class.getName();
	}

	/**
	 * Returns Tracer
	 *
	 * @return TracerWS
	 */
	ITracer getTracerWs() {
		return pTracerWS;
	}

	/**
	 * {@inheritDoc}<br />
	 *
	 * @return <code>true</code> if a service is stored<br />
	 *         or <code>false</code>
	 */
	protected boolean hasServiceStubs() {
		return getServiceStubs() != null;
	}

	/**
	 * Creates the WebServices tracer
	 */
	private void initTracerWs() {
		setTracerWs(getServiceTrace().newTracer(TRACERWS_ID));
	}

	/**
	 * {@inheritDoc}<br />
	 *
	 */
	protected void razServiceStubs() {
		setServiceStubs(null);
	}


	/**
	 * {@inheritDoc}<br />
	 *
	 * @param aServiceStubs
	 */
	protected void setServiceStubs(IServiceStubs aServiceStubs) {
		pServiceStubs = aServiceStubs;
	}

	/**
	 * Sets the WebServices tracer
	 *
	 * @param aTracer
	 *
	 */
	private void setTracerWs(ITracer aTracer) {
		pTracerWS = aTracer;
	}

}
