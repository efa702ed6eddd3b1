/*
 * OSGi activator for the mail bundle. doStart stores the context, listens for service events and
 * registers the base services (console, config, trace, extends, message). It then builds the
 * resources service and, after it, the mail service, whose constructor takes the install data
 * path, the tracer, the config and the resources. The mail service used later is whatever a
 * ServiceTracker keyed on the mail id returns, kept in pServiceMail. doStop undoes these steps in
 * reverse order: listener, mail tracker, resources, then the base services.
 */
package com.zenvonor.x3.runtime.bundle.mailclient;

import com.zenvonor.x3.shared.bundles.CActivatorBase3;
import com.zenvonor.x3.shared.bundles.services.IServiceResources;

import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

/**
 * 	CActivatorMail
 */
public class CActivatorMail extends CActivatorBase3
{
	/**
	 * Filled once in doStartServiceMail from the tracker; it is null if no service was tracked
	 * under the mail id at that moment.
	 */
	private IServiceMailInternal pServiceMail ;
	
	private ServiceTracker pServiceMailTracker ;
	
	private CServiceResourcesImpl pServiceResourcesImpl ;
	
	/**
	 * doStart
	 */
	public void doStart(BundleContext aContext) throws Exception
	{
		setBundleContext(aContext);
		logDoStart(); //Log the start of the service
		
		aContext.addServiceListener(this); //To be notified any service reelated to this service
		
		serviceConsoleRegister(aContext);
		serviceConfigRegister(aContext);
		serviceTraceRegister(aContext);
		serviceExtendsRegister(aContext);
		serviceMessageRegister(aContext);
		
		// Resources must be created before mail, because the CServiceMailImpl constructor reads
		// getServiceResources(), which is still null until doStartServiceResources has run.
		doStartServiceResources(aContext);
		doStartServiceMail(aContext);
		
		logExecutionContext();
		logDoStartEnd();
	}

	private void doStartServiceMail(BundleContext aContext) throws Exception
	{
		String wServiceId = this.getServiceMailId(); 
		log("doStartServiceMail [%s]", wServiceId);
		CServiceMailImpl wServiceMail = new CServiceMailImpl(this.getServiceConfig().getInstallDataPath(), this.getTracer(), this.getServiceConfig(), this.getServiceResources());
		wServiceMail.initService();
		
		// The tracker matches on the class-name id with no customizer, so getService() right after
		// open() returns one matching service or null if none is registered yet.
		this.pServiceMailTracker = new ServiceTracker(aContext, wServiceId, null);
		this.pServiceMailTracker.open();
		this.setServiceMail((IServiceMailInternal) this.pServiceMailTracker.getService());
		
		log("Create & store the service [%s] in [%s]", wServiceId, this.getBundleSymbolicName());
		log("doStartServiceMail OK");		
	}

	private void doStartServiceResources(BundleContext aContext) throws Exception
	{
		String wResourceServiceId = this.getServiceResourcesId(); 
		log("doStartServiceResources [%s]", wResourceServiceId);
		this.pServiceResourcesImpl = new CServiceResourcesImpl();
		this.pServiceResourcesImpl.initService();
		log("Create the service [%s] in [%s]", wResourceServiceId, this.getBundleSymbolicName());
		log("doStartServiceResources OK");
	}

	/**
	 * doStop
	 */
	public void doStop(BundleContext aContext) throws Exception
	{
		logDoStop(); //Log the stoooping of the service
		
		aContext.removeServiceListener(this);
		
		// The mail tracker is closed before the resources service is ended, the reverse of the
		// start order, so resources outlive the mail side.
		doStopServiceMail(aContext);
		
		doStopServiceResources(aContext);

		serviceMessageUnregister(aContext);
		serviceExtendsUnregister(aContext);
		serviceTraceUnregister(aContext);
		serviceConfigUnregister(aContext);
		serviceConsoleUnregister(aContext);
		
		logDoStopEnd();
	}
	
	private void doStopServiceMail(BundleContext aContext) throws Exception
	{
		log("doStopServicemail [%s]", this.getServiceMailId());
		this.pServiceMailTracker.close();
		log("doStopServicemail OK");
		
	}
	
	private void doStopServiceResources(BundleContext aContext) throws Exception
	{
		log("doStopServiceResources [%s]", this.getServiceResourcesId());
		// Assumes doStartServiceResources ran; pServiceResourcesImpl is the object ended here.
		this.getServiceResources().endService();
		log("doStopServiceResources OK");
	}
	
	/**
	 * getServiceMail
	 */
	protected IServiceMailInternal getServiceMail()
	{
		return this.pServiceMail ;
	}
	
	/**
	 * getServiceMailId
	 */
	public String getServiceMailId()
	{
		// The id is the interface's fully qualified name, which is the string the tracker filters
		// on in doStartServiceMail.
		return IServiceMailInternal.class.getName() ;
	}
	
	/**
	 * getServiceResources
	 */
	public IServiceResources getServiceResources()
	{
		return this.pServiceResourcesImpl ; 
	}	
	
	/**
	 * getServiceResourcesId
	 */
	public String getServiceResourcesId()
	{
		// This id is the implementation class name and here serves only in log messages.
		return CServiceResourcesImpl.class.getName() ;
	}

	
	/**
	 * setServiceMail
	 */
	protected void setServiceMail(IServiceMailInternal aServiceMail)
	{
		this.pServiceMail = aServiceMail ;
	}

	
}
