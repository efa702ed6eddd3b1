package com.zenvonor.x3.runtime.bundle.broadcaster;

import com.zenvonor.x3.shared.bundles.CActivatorBase2;
import com.zenvonor.x3.shared.bundles.services.IServiceMessage;

import java.util.Hashtable;

import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Bundle activator that starts the console, config and trace services, then creates and publishes
 * the IServiceMessage service and keeps the instance obtained through a ServiceTracker.
 */
public class CActivatorBroadcaster extends CActivatorBase2 {
	
	private IServiceMessage pServiceMessage;
	
	private ServiceTracker pServiceMessageTracker;

	public void doStart(BundleContext aContext) throws Exception {

		setBundleContext(aContext);
		logDoStart();
		// The activator listens to service events of the framework from the start, before any
		// service of this bundle is registered.
		aContext.addServiceListener(this);
		
		serviceConsoleRegister(aContext); // Enregistrement du service de console de trace.
		serviceConfigRegister(aContext); // Enregistrement du service de configuration.
		serviceTraceRegister(aContext); // Enregistrement du service de trace
		
		// Must follow the trace and config registrations: the message service is built from the
		// default tracer and the install data path.
		doStartServiceMessage(aContext);
		
		logExecutionContext();
		
		logDoStartEnd();
	}
	
	/**
	 * The interface name doubles as the registration id and the tracker filter, so both always
	 * match.
	 */
	public String getServiceMessageId(){
		return IServiceMessage.class.getName();
	}

	protected IServiceMessage getServiceMessage() {
		return pServiceMessage;
	}

	protected void razServiceMessage() {
		setServiceMessage(null);
	}

	protected void setServiceMessage(IServiceMessage aServiceClassManager) {
		pServiceMessage = aServiceClassManager;
	}
	
	/**
	 * Enregistrement du IServiceMessage (création et enregistrement des services liées au IServiceMessage).
	 */
	private void doStartServiceMessage(BundleContext aContext) throws Exception{
		String wServiceId = getServiceMessageId();
		log("doStartServiceMessage [%s]", wServiceId); //$NON-NLS-1$
		CServiceMessageImpl wServiceMessage = new CServiceMessageImpl(getServiceTrace().getDefaultTracer(), getServiceConfig().getInstallDataPath());
		wServiceMessage.initService();
		//Enregistrement du service.
		aContext.registerService(wServiceId, wServiceMessage, new Hashtable<String, Object>());
		
		// The tracker is opened after registration, so getService() can already return the service
		// registered just above.
		pServiceMessageTracker = new ServiceTracker(aContext, wServiceId, null);
		pServiceMessageTracker.open();
		setServiceMessage((IServiceMessage)pServiceMessageTracker.getService());
		log("Create the service [%s] in [%s]", wServiceId, getBundleSymbolicName()); //$NON-NLS-1$
		log("doStartServiceMessage OK"); //$NON-NLS-1$
	}

	/**
	 * Fin du service.
	 * <br>Bundle.stop().
	 */
	public void doStop(BundleContext aContext) throws Exception {
		logDoStop();
		
		// Reverse order of doStart: the message service goes first, while trace and config are
		// still registered.
		doStopServiceMessage(aContext);
		
		serviceTraceUnregister(aContext);	// Désenregistrement du service de trace.
		serviceConfigUnregister(aContext);	// Désenregistrement du service de configuration.
		serviceConsoleUnregister(aContext);	// Désenregistrement du service de console de trace.

		logDoStopEnd();
	}

	private void doStopServiceMessage(BundleContext aContext) throws Exception {
		log("doStopServiceMessage [%s]", getServiceMessageId()); //$NON-NLS-1$

		//Fermeture du suivi du service.
		pServiceMessageTracker.close();
		pServiceMessageTracker = null;
		razServiceMessage();

		log("doStopServiceMessage OK"); //$NON-NLS-1$
	}

}
