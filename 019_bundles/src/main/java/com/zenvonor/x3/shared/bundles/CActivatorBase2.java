/*
 * Extends the activator base with an OSGi ServiceListener that tracks four shared services
 * (console, config, trace and extends) through paired register and unregister methods. Each
 * service has two paths. The BundleContext variant looks up the current reference by interface
 * name and, on release, calls ungetService. The ServiceReference variant is driven by
 * serviceChanged on REGISTERED and UNREGISTERING events. Registration fetches the service object,
 * stores it with its reference, and logs the store plus the bundles using it; unregistration
 * clears both and logs the release. Console and trace keep only their references here, and their
 * service objects pass through setServiceConsole and setServiceTrace.
 */
package com.zenvonor.x3.shared.bundles;

import com.zenvonor.x3.shared.bundles.services.IServiceConfig;
import com.zenvonor.x3.shared.bundles.services.IServiceConsole;
import com.zenvonor.x3.shared.bundles.services.IServiceExtends;
import com.zenvonor.x3.shared.bundles.services.IServiceTrace;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceListener;
import org.osgi.framework.ServiceReference;

public abstract class CActivatorBase2 extends CActivatorBase implements ServiceListener {

	/**
	 * Each object field is written together with its reference field by the register methods and
	 * cleared together by the unregister methods, so the matching has methods agree unless a
	 * setter is called directly.
	 */
	private IServiceExtends   pServiceExtends           = null		;
	private ServiceReference  pServiceExtendsRef        = null		;
	private IServiceConfig    pServiceConfig            = null		;
	private ServiceReference  pServiceConfigRef         = null		;
	/**
	 * Console and trace keep only their references in this class.
	 */
	private ServiceReference  pServiceConsoleRef        = null		;
	private ServiceReference  pServiceTraceRef          = null		;

	/**
	 *  getServiceExtends().
	 * @return
	 */
	protected IServiceExtends getServiceExtends() {
		return pServiceExtends;
	}

	/**
	 *  getServiceExtendsRef().
	 * @return
	 */
	protected ServiceReference getServiceExtendsRef() {
		return pServiceExtendsRef;
	}

	/**
	 *  getServiceConfig().
	 * @return
	 */
	protected IServiceConfig getServiceConfig() {
		return pServiceConfig;
	}

	/**
	 *  getServiceConfigRef().
	 * @return
	 */
	protected ServiceReference getServiceConfigRef() {
		return pServiceConfigRef;
	}

	/**
	 *  getServiceConsoleRef().
	 * @return
	 */
	protected ServiceReference getServiceConsoleRef() {
		return pServiceConsoleRef;
	}

	/**
	 * getServiceTraceRef.
	 * @return
	 */
	protected ServiceReference getServiceTraceRef() {
		return pServiceTraceRef;
	}

	/**
	 * hasServiceExtends : true si un service est disponible.
	 * @return
	 */
	protected boolean hasServiceExtends() {
		// Tests the service object, while hasServiceExtendsRef tests the reference;
		// serviceExtendsRegister sets both.
		return getServiceExtends() != null;
	}

	/**
	 * hasServiceExtendsRef.
	 * @return
	 */
	protected boolean hasServiceExtendsRef() {
		return getServiceExtendsRef() != null;
	}

	/**
	 * hasServiceConfigRef : true si un service est disponible.
	 * @return
	 */
	protected boolean hasServiceConfigRef() {
		return getServiceConfigRef() != null;
	}

	/**
	 * hasServiceConsoleRef.
	 * @return
	 */
	protected boolean hasServiceConsoleRef() {
		return getServiceConsoleRef() != null;
	}

	/**
	 * hasServiceTraceRef.
	 * @return
	 */
	protected boolean hasServiceTraceRef() {
		return getServiceTraceRef() != null;
	}

	/**
	 * razServiceExtends.
	 */
	protected void razServiceExtends() {
		// Clears only the object and leaves the reference set; serviceExtendsUnregister clears
		// both.
		setServiceExtends(null);
	}

	/**
	 * razServiceExtendsRef.
	 */
	protected void razServiceExtendsRef() {
		setServiceExtendsRef(null);
	}

	/**
	 * razServiceConfig.
	 */
	protected void razServiceConfig() {
		setServiceConfig(null);
	}

	/**
	 * razServiceConfigRef.
	 */
	protected void razServiceConfigRef() {
		setServiceConfigRef(null);
	}

	/**
	 * raz serviceConsoleRef.
	 */
	protected void razServiceConsoleRef() {
		setServiceConsoleRef(null)	;
	}

	/**
	 * raz serviceTraceRef.
	 */
	protected void razServiceTraceRef() {
		setServiceTraceRef(null)	;
	}

	protected void serviceExtendsRegister(BundleContext context)
	throws Exception {
		// getServiceReference gives null when no such service is registered. Then nothing is
		// stored or logged, and the fields stay null until
		// serviceExtendsRegister(ServiceReference) runs, which serviceChanged calls on a
		// REGISTERED event.
		ServiceReference wServiceExtendsRef = context.getServiceReference(getServiceExtendsId());
		if(wServiceExtendsRef != null) {
			logServiceName(wServiceExtendsRef);
			serviceExtendsRegister(context, wServiceExtendsRef);
		}
	}

	protected void serviceExtendsRegister(BundleContext context , ServiceReference aServiceBundlesRef) {
		// getService goes through the given context, so that context's bundle is recorded as a
		// user, and the using-bundles log that follows already includes it. The cast requires the
		// service to implement IServiceExtends.
		setServiceExtends((IServiceExtends) context.getService(aServiceBundlesRef));
		setServiceExtendsRef(aServiceBundlesRef);
		log(LIB_STORE, getServiceExtendsId(), getBundleSymbolicName());
		log(LIB_USED, getServiceExtendsId(), usingBundlesInString(aServiceBundlesRef));
	}

	/**
	 * serviceExtendsRegister from the ServiceReference.
	 *  given by the ServiceRegister event.
	 * @param aServiceExtendsRef
	 */
	protected void serviceExtendsRegister(ServiceReference aServiceExtendsRef) {
		// The context comes from the bundle that registered the service, not from this activator,
		// so the usage is recorded against the registering bundle.
		serviceExtendsRegister(aServiceExtendsRef.getBundle().getBundleContext(), aServiceExtendsRef);
	}

	protected void serviceExtendsUnregister(BundleContext context)
	throws Exception {
		// Does nothing when no reference is stored. Otherwise ungetService runs through the given
		// context before the fields are cleared, while the stored reference is still at hand.
		if(hasServiceExtendsRef()) {
			ServiceReference wServiceExtendsRef = getServiceExtendsRef()	;
			context.ungetService(wServiceExtendsRef);
			serviceExtendsUnregister(wServiceExtendsRef);
		}
	}

	protected void serviceExtendsUnregister(ServiceReference aServiceBundlesRef) {
		// This event path clears the fields without calling ungetService; the using-bundles log
		// then shows which bundles still hold the service.
		razServiceExtends()			;
		razServiceExtendsRef()		;
		log(LIB_RELEASE, getServiceExtendsId(), getBundleSymbolicName());
		log(LIB_USED, getServiceExtendsId(), usingBundlesInString(aServiceBundlesRef));
	}

	@Override
	public void serviceChanged(ServiceEvent event) {
		ServiceReference wServiceRef      = event.getServiceReference()					;
		// Dispatch uses only the first objectClass name and checks console, config, trace, then
		// extends. A service registered under several interfaces is routed by its first name
		// alone, and unknown ids are ignored.
		String[]         wServiceIds      = (String[]) wServiceRef.getProperty(PROPERTY_OBJECT_CLASS);
		String           wServiceId       = wServiceIds[0]									;
		if(isEventServiceRegister(event.getType())) {
			if(isServiceConsoleId(wServiceId)) {
				serviceConsoleRegister(wServiceRef);
			}
			else if(isServiceConfigId(wServiceId)) {
				serviceConfigRegister(wServiceRef);
			}
			else if(isServiceTraceId(wServiceId)) {
				serviceTraceRegister(wServiceRef);
			}
			else if(isServiceExtendsId(wServiceId)) {
				serviceExtendsRegister(wServiceRef);
			}
		}
		else if(isEventServiceUnregister(event.getType())) {
			if(isServiceConsoleId(wServiceId)) {
				serviceConsoleUnregister(wServiceRef);
			}
			else if(isServiceConfigId(wServiceId)) {
				serviceConfigUnregister(wServiceRef);
			}
			else if(isServiceTraceId(wServiceId)) {
				serviceTraceUnregister(wServiceRef);
			}
			else if(isServiceExtendsId(wServiceId)) {
				serviceExtendsUnregister(wServiceRef);
			}
		}
	}

	protected void serviceConfigRegister(BundleContext context)
	throws Exception {
		// Same lookup-then-store path as serviceExtendsRegister(BundleContext), applied to the
		// config service; a missing service leaves both config fields null.
		ServiceReference wServiceConfigRef = context.getServiceReference(getServiceConfigId());
		if(wServiceConfigRef != null) {
			logServiceName(wServiceConfigRef);
			serviceConfigRegister(context, wServiceConfigRef);
		}
	}

	protected void serviceConfigRegister(BundleContext context, ServiceReference aServiceConfigRef) {
		// The cast requires the service to implement IServiceConfig; the object is stored before
		// its reference.
		setServiceConfig((IServiceConfig) context.getService(aServiceConfigRef));
		setServiceConfigRef(aServiceConfigRef)            ;
		log(LIB_STORE, getServiceConfigId(), getBundleSymbolicName());
		log(LIB_USED, getServiceConfigId(), usingBundlesInString(aServiceConfigRef));
	}

	/**
	 * serviceConfigRegister from the ServiceReference.
	 *  given by the ServiceRegister event.
	 * @param aServiceConfigRef
	 */
	protected void serviceConfigRegister(ServiceReference aServiceConfigRef) {
		// The registering bundle's context is used for getService, as in the extends event path.
		serviceConfigRegister(aServiceConfigRef.getBundle().getBundleContext(), aServiceConfigRef);
	}

	protected void serviceConfigUnregister(BundleContext context)
	throws Exception {
		// ungetService runs through the given context only when a config reference is stored.
		if(hasServiceConfigRef()) {
			ServiceReference wServiceConfigRef = getServiceConfigRef();
			context.ungetService(wServiceConfigRef);
			serviceConfigUnregister(wServiceConfigRef);
		}
	}

	protected void serviceConfigUnregister(ServiceReference aServiceConfigRef) {
		// The event path clears both config fields without ungetService.
		razServiceConfig();
		razServiceConfigRef();
		log(LIB_RELEASE, getServiceConfigId(), getBundleSymbolicName());
		log(LIB_USED, getServiceConfigId(), usingBundlesInString(aServiceConfigRef));
	}

	protected void serviceConsoleRegister(BundleContext context)
	throws Exception {
		// Same lookup as the other services; a missing console service leaves its reference null.
		ServiceReference wServiceConsoleRef = context.getServiceReference(getServiceConsoleId());
		if(wServiceConsoleRef != null) {
			logServiceName(wServiceConsoleRef);
			serviceConsoleRegister(context, wServiceConsoleRef);
		}
	}

	protected void serviceConsoleRegister(BundleContext context, ServiceReference aServiceConsoleRef) {
		// The console service object goes to setServiceConsole, and only the reference is stored
		// in this class.
		setServiceConsole((IServiceConsole)context.getService(aServiceConsoleRef));
		setServiceConsoleRef(aServiceConsoleRef);
		log(LIB_STORE, getServiceConsoleId(), getBundleSymbolicName());
		log(LIB_USED, getServiceConsoleId(), usingBundlesInString(aServiceConsoleRef));
	}

	/**
	 * serviceConsoleRegister from the ServiceReference.
	 *  given by the ServiceRegister event.
	 * @param aServiceConsoleRef
	 */
	protected void serviceConsoleRegister(ServiceReference aServiceConsoleRef) {
		// The registering bundle's context is used, as in the other event paths.
		serviceConsoleRegister(aServiceConsoleRef.getBundle().getBundleContext(),aServiceConsoleRef);
	}

	protected void serviceConsoleUnregister(BundleContext context)
	throws Exception {
		// No-op when no console reference is stored; otherwise ungets, then clears through
		// serviceConsoleUnregister(ServiceReference).
		if(hasServiceConsoleRef()) {
			ServiceReference wServiceConsoleRef = getServiceConsoleRef();
			context.ungetService(wServiceConsoleRef);
			serviceConsoleUnregister(wServiceConsoleRef);
		}
	}

	protected void serviceConsoleUnregister(ServiceReference aServiceConsoleRef) {
		// Both the reference and the console service object set on registration are cleared.
		setServiceConsole(null);
		razServiceConsoleRef();
		log(LIB_RELEASE, getServiceConsoleId(), getBundleSymbolicName());
		log(LIB_USED, getServiceConsoleId(), usingBundlesInString(aServiceConsoleRef));
	}

	protected void serviceTraceRegister(BundleContext context)
	throws Exception {
		// Same lookup path for the trace service.
		ServiceReference wServiceTraceRef = context.getServiceReference(getServiceTraceId())			;
		if(wServiceTraceRef != null) {
			logServiceName(wServiceTraceRef);
			serviceTraceRegister(context, wServiceTraceRef);
		}
	}

	protected void serviceTraceRegister(BundleContext context, ServiceReference aServiceTraceRef) {
		// The trace service object goes to setServiceTrace, and only the reference is kept here.
		setServiceTrace((IServiceTrace) context.getService(aServiceTraceRef));
		setServiceTraceRef(aServiceTraceRef);
		log(LIB_STORE, getServiceTraceId(), getBundleSymbolicName());
		log(LIB_USED, getServiceTraceId(), usingBundlesInString(aServiceTraceRef));
	}

	/**
	 * serviceTraceRegister from the ServiceReference.
	 *  given by the ServiceRegister event.
	 * @param aServiceTraceRef
	 */
	protected void serviceTraceRegister(ServiceReference aServiceTraceRef) {
		// The registering bundle's context is used, as in the other event paths.
		serviceTraceRegister(aServiceTraceRef.getBundle().getBundleContext() , aServiceTraceRef);
	}

	protected void serviceTraceUnregister(BundleContext context)
	throws Exception {
		// No-op when no trace reference is stored; otherwise ungets through the given context,
		// then clears.
		if(hasServiceTraceRef()) {
			ServiceReference wServiceTraceRef = getServiceTraceRef()	 ;
			context.ungetService(wServiceTraceRef);
			serviceTraceUnregister(wServiceTraceRef);
		}
	}

	protected void serviceTraceUnregister(ServiceReference aServiceTraceRef) {
		// Both the reference and the trace service object set on registration are cleared.
		setServiceTrace(null);
		razServiceTraceRef();
		log(LIB_RELEASE, getServiceTraceId(), getBundleSymbolicName());
		log(LIB_USED, getServiceTraceId(), usingBundlesInString(aServiceTraceRef));
	}

	/**
	 * setServiceExtends.
	 * @param service
	 */
	protected void setServiceExtends(IServiceExtends service) {
		// A plain assignment with no unget and no logging; the register and unregister methods
		// call these setters to keep object and reference in step.
		pServiceExtends = service;
	}

	/**
	 * setServiceExtendsRef.
	 * @param aRef
	 */
	protected void setServiceExtendsRef(ServiceReference aRef) {
		pServiceExtendsRef = aRef;
	}

	/**
	 * setServiceConfig.
	 * @param aServiceConfig
	 */
	protected void setServiceConfig(IServiceConfig aServiceConfig) {
		pServiceConfig = aServiceConfig;
	}

	/**
	 * setServiceConfigRef.
	 * @param aServiceConfigRef
	 */
	protected void setServiceConfigRef(ServiceReference aServiceConfigRef) {
		pServiceConfigRef = aServiceConfigRef;
	}

	protected void setServiceConsoleRef(ServiceReference aServiceConsoleRef) {
		pServiceConsoleRef = aServiceConsoleRef;
	}

	protected void setServiceTraceRef(ServiceReference aServiceTraceRef) {
		pServiceTraceRef = aServiceTraceRef;
	}

}
