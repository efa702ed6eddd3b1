package com.zenvonor.x3.runtime.bundle.deamon;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.zenvonor.x3.shared.bundles.CActivatorBase3;
import com.zenvonor.x3.shared.bundles.CX3BridgeLifeCycle;
import com.zenvonor.x3.shared.bundles.EMessageObject;
import com.zenvonor.x3.shared.bundles.ICommandServletHttp;
import com.zenvonor.x3.shared.bundles.ICommandServletStub;
import com.zenvonor.x3.shared.bundles.IMessage;
import com.zenvonor.x3.shared.bundles.IMessageListener;
import com.zenvonor.x3.shared.bundles.services.IServiceClassLoader;
import com.zenvonor.x3.shared.bundles.services.IServiceResources;

import java.util.Hashtable;

import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

public class CActivatorDeamon extends CActivatorBase3 implements IMessageListener
{
	static final String    LIB_MESSAGE   = "Message";

	static final String    LIB_METHOD_LM ="listenMessage";

	private CServiceClassLoaderImpl pServiceClassLoaderImpl;
	private IServiceDeamon			pServiceDeamon;
	private ServiceTracker			pServiceDeamonTracker; // Tracker Deamon Service Class
	private CServiceLogActivityImpl pServiceLogActivityImpl;
	private CServiceResourcesImpl	pServiceResourcesImpl;

	/**
	 *  Start the Bundle
	 */
	public void doStart(BundleContext context) throws Exception
	{
		setBundleContext(context); // Store the context in superClass

		logDoStart();			// Activation trace start

		// Registered before any service starts, so this activator also sees service events fired
		// by the bundles started below.
		context.addServiceListener(this) ; // register a listener on the whole context

		//-- start required static bundles ---------------------------------
		serviceConsoleRegister(context); // Launch the OSGI Console Service
		serviceConfigRegister(context); // Launch the ConfigAdmin Service
		serviceTraceRegister(context); // Launch the Trace service
		serviceExtendsRegister(context) ; // Launch the Extends service
		serviceMessageRegister(context); // Launch the Message service
		// The message service must already be registered, since getServiceMessage is read right
		// after serviceMessageRegister.
		getServiceMessage().registerMessageListner(this);

		// Start static Bundle and install common static service (Resources + ClassLoader + LogActivity + Deamon)
		doStartServiceResources(context) ; // Launch Resources service
		doStartServiceClassLoader(context) ; // Launch ClassLoader service
		doStartServiceLogActivity(context) ; //Launch LogActivity service
		// Runs last because its constructor reads the config, extends, resources, class loader and
		// log activity services started above.
		doStartServiceDeaamon(context); // Launch the Deamon service

		// Create the StubCommand Console service of the Deamon Service Bundle
		// Need Reources messages (and insert StubCmde in the consoleragisty)
		CDeamonResources wDeamonResources=(CDeamonResources)getServiceResources().getResources(getServiceConfig().getInstallLang());
		CCommandConsoleStubs wConsoleCmdeStubs = new CCommandConsoleStubs(wDeamonResources);
		consoleCommandRegister(wConsoleCmdeStubs); // Register Stub Console service

		// Create the Sample objet for Console commands testing
		CCommandConsoleSample wConsoleCmdeTest = new CCommandConsoleSample(wDeamonResources);
		consoleCommandRegister(wConsoleCmdeTest); // Register test Console service

		// Create the HTTP Command Console followed by the HTTP and Stubs Command Servlet services
		CCommandeConsoleHttp wConsoleCmdeHttp = new CCommandeConsoleHttp(wDeamonResources);
		consoleCommandRegister(wConsoleCmdeHttp); // Register HTTP Console service
		
		// Create the HTTP Command Servlet objet service
		CCommandServletHttp wComServHttp= new CCommandServletHttp(wDeamonResources);
		// register the HTTP command servlet under the interface class name
		context.registerService(ICommandServletHttp.class.getName(),wComServHttp,new Hashtable<String, Object>());
		
		// Create the Net Object Command Servlet objet service
		CCommandServletStub wComServStub= new CCommandServletStub(wDeamonResources);
		// register the Stub command servlet under the interface class name
		context.registerService(ICommandServletStub.class.getName(), wComServStub,new Hashtable<String, Object>());

		logExecutionContext();		//Show Execution context

		logDoStartEnd(); // Activation trace end
	}

	private void doStartServiceClassLoader(BundleContext context) throws Exception
	{
		String wServiceId=getServiceClassLoaderId();
		log("doStartServiceClassLoader [%s]",wServiceId);

		// Only created and kept in a field; it is reached through getServiceClassLoader, not
		// through the service registry.
		pServiceClassLoaderImpl = new CServiceClassLoaderImpl(getServiceTrace().getDefaultTracer(),getServiceConfig().getInstallDataPath());

		pServiceClassLoaderImpl.initService() ;
		
		log("Create the service [%s] in [%s]",wServiceId,getBundleSymbolicName());
		log("doStartServiceClassLoader OK");
	}
	private void doStartServiceDeaamon(BundleContext context) throws Exception
	{
		String wServiceId=getServiceDeamonId();
		log("doStartServiceDeaamon [%s]",wServiceId);

		CServiceDeamonImpl wServiceDeamonImpl = new CServiceDeamonImpl(getServiceConfig().getInstallDataPath(),getServiceConfig(),
										getServiceExtends(),getServiceResources(),getServiceClassLoader(),getServiceLogActivity());

		// initService already ran in the woven creation (021 context aspect): a second one would bind the adxd port again
		
		context.registerService(wServiceId,wServiceDeamonImpl, new Hashtable<String, Object>());

		// The deamon is read back through a tracker rather than kept directly; getService returns
		// null if no matching service is registered yet.
		pServiceDeamonTracker=new ServiceTracker(context,wServiceId,null);
		pServiceDeamonTracker.open();
		setServiceDeamon((IServiceDeamon)pServiceDeamonTracker.getService());

		log("Create & store the service [%s] in [%s]",wServiceId,getBundleSymbolicName());
		log("doStartServiceDeaamon OK");
	}

	private void doStartServiceLogActivity(BundleContext context) throws Exception
	{
		// Uses the class loader id, so this step logs under the class loader service name.
		String wServiceId=getServiceClassLoaderId();
		log("doStartServiceLogActivity [%s]",wServiceId);

		// Unlike the other services, initService is not called here and the instance is not
		// registered in the context.
		pServiceLogActivityImpl = new CServiceLogActivityImpl(getServiceTrace().getDefaultTracer(),getServiceConfig().getInstallDataPath()
				,getServiceConfig(),getServiceResources());
		log("Create the service [%s] in [%s]",wServiceId,getBundleSymbolicName());
		log("doStartServiceLogActivity OK");
	}
	private void doStartServiceResources(BundleContext context) throws Exception
	{
		String wServiceId=getServiceResourcesId();
		log("doStartServiceResources [%s]",wServiceId);

		pServiceResourcesImpl = new CServiceResourcesImpl(getServiceConfig().getInstallDataPath());
		pServiceResourcesImpl.initService() ;

		log("Create the service [%s] in [%s]",wServiceId,getBundleSymbolicName());
		log("doStartServiceResources OK");
	}
	public void doStop(BundleContext context) throws Exception
	{

		logDoStop();		//Bundle stop

		CX3BridgeLifeCycle wLifeCycle = new CX3BridgeLifeCycle(context);

		// Runs before any service is stopped, while every service is still available to it.
		wLifeCycle.doBeforeStopBundles() ;

		// Stop order is the reverse of the start order in doStart, so each service ends before the
		// services it was built from.
		doStopServiceDeamon(context);
		doStopServiceLogActivity(context);
		doStopServiceClassLoader(context) ;
		// The resources field keeps its reference after endService, unlike the class loader and
		// log activity fields, which are set to null.
		doStopServiceResources(context);
		// Remove OSGI Bundle Services in reverse order of build
		serviceMessageUnregister(context);
		serviceExtendsUnregister(context) ;
		serviceTraceUnregister(context) ;
		serviceConfigUnregister(context);
		serviceConsoleUnregister(context);

		logDoStopEnd();		// Stop end
	}

	private void doStopServiceClassLoader(BundleContext context) throws Exception
	{
		String wServiceId=getServiceClassLoaderId();
		log("doStopServiceClassLoader [%s]",wServiceId);
		
		// Throws NullPointerException if doStart failed before this service was created.
		pServiceClassLoaderImpl.endService();
		pServiceClassLoaderImpl = null;

		log("doStopServiceClassLoader OK");
	}
	private void doStopServiceDeamon(BundleContext context) throws Exception
	{
		log("doStopServiceDeamon [%s]",getServiceDeamonId());
		getServiceDeamon().endService(); // closes the adxd listener, as the other services of doStop end
		// Closing the tracker drops its reference; razServiceDeamon then clears the cached field
		// so hasServiceDeamon becomes false.
		pServiceDeamonTracker.close();
		pServiceDeamonTracker = null ;
		razServiceDeamon();
		log("doStopServiceDeamon OK");
	}
	private void doStopServiceLogActivity(BundleContext context) throws Exception
	{
		String wServiceId=getServiceClassLoaderId();
		log("doStopServiceLogActivity [%s]",wServiceId);

		pServiceLogActivityImpl.endService();
		pServiceLogActivityImpl = null;
		log("doStopServiceLogActivity OK");
	}

	private void doStopServiceResources(BundleContext context) throws Exception
	{
		log("doStopServiceResources [%s]",getServiceResourcesId());
		pServiceResourcesImpl.endService();
		log("doStopServiceResources OK");
	}

	//-- Access methods ------------------------------------------------------------------------
	public IServiceClassLoader		getServiceClassLoader()			{ return pServiceClassLoaderImpl ;}
	public String getServiceClassLoaderId()	{ return IServiceClassLoader.class.getName();}

	protected IServiceDeamon getServiceDeamon() { return pServiceDeamon; }
	public String getServiceDeamonId() { return IServiceDeamon.class.getName(); }

	public IServiceLogActivity getServiceLogActivity()	{ return pServiceLogActivityImpl; }

	public IServiceResources		getServiceResources()			{ return pServiceResourcesImpl ;}
	/**
	 * Uses the implementation class name, unlike the other ids, which use interface names.
	 */
	public String getServiceResourcesId()	{ return CServiceResourcesImpl.class.getName();}

	protected boolean hasServiceDeamon() { return getServiceDeamon() != null; }

	//-- Command methods ----------------------------------------------------------------------
	@Override
    public boolean listenMessage(IMessage aMessage)  // implementation of interface IMessageListener
	{
		traceListenMessage(aMessage);
		// Only NEWCLASS messages are handled; every other kind returns false.
		if(aMessage.getMessageObject().equals(EMessageObject.NEWCLASS))
		{
			// Logs the message before the install, so the log entry exists even if
			// installNewClassLoader throws.
			getServiceLogActivity().logInfo(this, LIB_METHOD_LM, aMessage.toStringDescr());
			return getServiceClassLoader().installNewClassLoader(aMessage);
		}
		return false;
	}

	//-- Internal methods ----------------------------------------------------------------------

	protected void razServiceDeamon() { setServiceDeamon(null); }
	
	protected void setServiceDeamon(IServiceDeamon aServiceDeamon) { pServiceDeamon = aServiceDeamon; }

	private void traceListenMessage(IMessage aMessage) // trace the received message
	{
		ITracer wTracer = getTracer() ; // default Tracer
		// The buffer is built only when debug tracing is on, which avoids formatting the message
		// for every call.
		if (wTracer.isTraceDebugOn())
		{
			CTraceBuffer wTB = wTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_LM);
			wTB.appendDescr(LIB_MESSAGE,aMessage);
			wTracer.trace(this, 9,wTB);
			// The popped buffer is pushed back after use, so the tracer can reuse it for later
			// traces.
			wTracer.pushTraceBuffer(wTB);
		}
	}
}
