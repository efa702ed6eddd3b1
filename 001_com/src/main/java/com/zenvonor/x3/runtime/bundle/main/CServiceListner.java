/*
 * Listens to OSGi service events. For registration and unregistration, it takes the first class
 * name from the service's objectClass property, updates a counter by service kind, and tells the
 * activator to use or drop that service. Modified events are only logged. Any throwable, including
 * ones from the counter or the activator, is logged here instead of reaching the framework.
 */
package com.zenvonor.x3.runtime.bundle.main;

import com.ixvodex.tracecli.CTraceBuffer;
import com.zenvonor.x3.shared.bundles.CObjectBase;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceListener;

class CServiceListner extends CObjectBase implements ServiceListener {
	private static final String OBJECT_CLASS = "objectClass";
	private CActivatorMain pActivatorMain;
	private CRegisteredServicesCounter pRegisteredServicesCounter;
	
	CServiceListner(CActivatorMain aActivatorMain, CRegisteredServicesCounter aRegisteredServicesCounter) {
		pActivatorMain = aActivatorMain;
		pRegisteredServicesCounter = aRegisteredServicesCounter;
	}
	

	
	public StringBuilder addDescrInSB(StringBuilder aSB) {return aSB;};
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) { return aTB;};
	
	
	private String getClassNameInServiceEvent(final ServiceEvent event) {
		String[] wObjectClass = (String[])event.getServiceReference().getProperty(OBJECT_CLASS);
		// If objectClass is missing or empty, the literal "null" is used as the name, so logging
		// and the kind lookup still receive a string.
		return wObjectClass != null && wObjectClass.length > 0 ? wObjectClass[0] : "null";
	}
	
	public void serviceChanged(ServiceEvent aServiceEvent) {			
		try {
			String wServiceClassName = getClassNameInServiceEvent(aServiceEvent);
			if (aServiceEvent.getType() == ServiceEvent.REGISTERED) {
				log("ServiceEvent.REGISTER [%s]", wServiceClassName);
				// The kind is counted before the activator acts, so an exception from the counter
				// skips the activator call for that event.
				pRegisteredServicesCounter.countRegisteredService(EServiceKind.getKindFromClassName(wServiceClassName));
				pActivatorMain.useRegistredService(wServiceClassName);
			} else if (aServiceEvent.getType() == ServiceEvent.UNREGISTERING) {
				log("ServiceEvent.UNREGISTERING [%s]", wServiceClassName);
				pRegisteredServicesCounter.countUnregisteredService(EServiceKind.getKindFromClassName(wServiceClassName));
				pActivatorMain.unuseUnregistredService(wServiceClassName);
			} else if (aServiceEvent.getType() == ServiceEvent.MODIFIED) {
				log("ServiceEvent.MODIFY [%s]", wServiceClassName);
			}
			} catch (Throwable e) {
				log(e);
			}
	}
	
	public static BundleContext getBundleContext() {
		// The context is taken from the bundle that loaded this class, or null outside a bundle.
		Bundle wBundle = FrameworkUtil.getBundle(CServiceListner.class);
		return wBundle != null ? wBundle.getBundleContext() : null;
	}
}
