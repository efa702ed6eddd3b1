package com.zenvonor.x3.bridge.bundle.sdk.server;

import com.zenvonor.x3.bridge.bundle.sdk.services.impl.CRemoteServiceConfig;
import com.zenvonor.x3.bridge.bundle.sdk.services.impl.CRemoteServiceHttpClient;
import com.zenvonor.x3.bridge.bundle.sdk.services.impl.CRemoteServiceMail;
import com.zenvonor.x3.bridge.bundle.sdk.services.impl.CRemoteServicePool;
import com.zenvonor.x3.shared.bundles.CActivatorBase3;
import com.zenvonor.x3.shared.bundles.services.IServiceResources;

import org.eclipse.ecf.core.IContainer;
import org.eclipse.ecf.discovery.IDiscoveryAdvertiser;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Filter;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Activator for the SDK server bundle
 * This activates the SDK
 */
public class CActivatorSdkServer extends CActivatorBase3 {

   /**
    * Static handle set in doStart and reset to null in doStop; callers get null outside that
    * window.
    */
   private static CActivatorSdkServer pPlugin;

   /**
    * Read by the discovery tracker and by the registrar; null before doStart and after doStop.
    */
   private static BundleContext pContext;

   /**
    * Service resources
    */
   private IServiceResources pServiceResources;
   /**
    * discover intf
    */
   private ServiceTracker pDiscoveryTracker;

   /**
    * Set by initDiscoverableServer; getDiscoveryService needs it set before the tracker is first
    * created.
    */
   private Filter filter;

   private CDiscoverableServer pDiscoverableServer;

   /**
    * Order matters: the discoverable server must be started before the remote services are
    * constructed, because their construction triggers registration through its container adapter
    * and discovery filter.
    */
   public void doStart(BundleContext aContext) throws Exception {
      // set global variables
      pPlugin = this;
      pContext = aContext;
      setBundleContext(aContext);
      logDoStart();
      // listener client services
      aContext.addServiceListener(this);
      // retrieve services
      doStartServiceResources(aContext);
      //init discovery sdk services
      initDiscoverableServer();
      // Setup RPC remoting, register services ..
      doStartRemoteServices();
      
      //Add command Line via console
      CSdkServerResources wResources = (CSdkServerResources)getServiceResources().getResources(getX3Context().getServiceConfig().getInstallLang());
      // The resources are looked up in the configured install language and passed to the console
      // commands.
      CCommandConsoleRS wCommandConsoleRS = new CCommandConsoleRS(wResources);
      consoleCommandRegister(wCommandConsoleRS);
      // log exit
      logDoStartEnd();
   }

   /**
    * Only the service object is created here; the service id is used just for logging.
    */
   private void doStartServiceResources(BundleContext context) throws Exception {
      String wServiceId = getServiceResourcesId();
      log("doStartServiceResources [%s]", wServiceId);
      pServiceResources = new CServiceResourcesImpl();
      log("Create the service [%s] in [%s]", wServiceId, getBundleSymbolicName());
      log("doStartServiceResources OK");
   }

   /**
    * Each constructor below may be intercepted after it returns and registered as a remote
    * service, so this must run after the discoverable server is started.
    */
   private void doStartRemoteServices() throws Exception {
      log("doStartRemoteServices");
      doStartRemoteServiceConfig();
      doStartRemoteServiceHttpClient();
      doStartRemoteServiceMail();
      doStartRemoteServicePool();
      log("doStartRemoteServices OK");
   }


   private void doStartRemoteServiceMail() throws Exception {
      // retrieve service id for logs
      String wServiceId = getRemoteServiceMailId();
      log("doStartRemoteServiceMail [%s]", wServiceId);
      // create and register mail service
      new CRemoteServiceMail();
      log("Create the service [%s] in [%s]", wServiceId, getBundleSymbolicName());
      log("doStartRemoteServiceMail OK");     
   }

   /**
    * retrieve the service id
    */
   private String getRemoteServiceMailId() {
       return CRemoteServiceMail.class.getName();
   }


   private void doStartRemoteServiceHttpClient() throws Exception {
      // retrieve service id for logs
      String wServiceId = getRemoteServiceHttpClientId();
      log("doStartRemoteServiceHttpClient [%s]", wServiceId);
      // create and register HttpClient service
      new CRemoteServiceHttpClient();
      log("Create the service [%s] in [%s]", wServiceId, getBundleSymbolicName());
      log("doStartRemoteServiceHttpClient OK");     
   }

   /**
    * retrieve the service id
    */
   private String getRemoteServiceHttpClientId() {
       return CRemoteServiceHttpClient.class.getName();
   }

   private void doStartRemoteServiceConfig() throws Exception {
      // retrieve service id for logs
      String wServiceId = getRemoteServiceConfigId();
      log("doStartRemoteServiceConfig [%s]", wServiceId);
      // create and register Config service
      new CRemoteServiceConfig();
      log("Create the service [%s] in [%s]", wServiceId, getBundleSymbolicName());
      log("doStartRemoteServiceConfig OK");     
   }

   /**
    * retrieve the service id
    */
   private String getRemoteServiceConfigId() {
       return CRemoteServiceConfig.class.getName();
   }

   private void doStartRemoteServicePool() throws Exception {
      // retrieve service id for logs
      String wServiceId = getRemoteServicePoolId();
      log("doStartRemoteServicePool [%s]", wServiceId);
      // create and register Pool service
      new CRemoteServicePool();
      log("Create the service [%s] in [%s]", wServiceId, getBundleSymbolicName());
      log("doStartRemoteServicePool OK");
   }

   /**
    * retrieve the service id
    */
   private String getRemoteServicePoolId() {
       return CRemoteServicePool.class.getName();
   }


   /**
    * Initialize the server
    */
   private void initDiscoverableServer() throws Exception {
       //Start server
       filter = pContext.createFilter("(&(objectClass="+IDiscoveryAdvertiser.class.getName() +")("+"org.eclipse.ecf.discovery.containerName"+"=ecf.discovery.composite))");
       // The filter above matches only the discovery advertiser whose container name is the
       // composite one.
       pDiscoverableServer = new CDiscoverableServer();
       pDiscoverableServer.start();
   }

   /**
    * Stops the discoverable server, closes the discovery tracker and clears the static handles.
    */
   public void doStop(BundleContext aContext) throws Exception {
      if (pDiscoverableServer != null) {
         IContainer wContainer = CDiscoverableServer.getServiceHostContainer();
         if (wContainer != null)
            wContainer.dispose();
         pDiscoverableServer = null;
      }
      if (pDiscoveryTracker != null) {
         pDiscoveryTracker.close();
         pDiscoveryTracker = null;
      }
      pPlugin = null;
      pContext = null;
   }

   public static CActivatorSdkServer getDefault() {
      return pPlugin;
   }

   public static BundleContext getContext() {
      return pContext;
   }

   public IServiceResources getServiceResources() {
      return pServiceResources;
   }

   /**
    * get the service resources id for resources registration
    */
   public String getServiceResourcesId() {
      return CServiceResourcesImpl.class.getName();
   }
   /**
    * Retrieves the discovery service
    */
   public IDiscoveryAdvertiser getDiscoveryService(int waittime) throws InterruptedException {
       // The tracker is created on first call and reused afterwards; pContext and filter must
       // already be set.
       if (pDiscoveryTracker == null) {
           pDiscoveryTracker = new ServiceTracker(pContext, filter, null);
           pDiscoveryTracker.open();
       }
       // Blocks up to waittime milliseconds and yields null on timeout; 0 waits without limit.
       return (IDiscoveryAdvertiser) pDiscoveryTracker.waitForService(waittime);
   }

}
