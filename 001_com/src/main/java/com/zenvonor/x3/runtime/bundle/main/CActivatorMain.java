/*
 * Starts and stops the main runtime bundle inside an OSGi framework. doStart first logs the JVM,
 * class loader and thread context. It then installs a service listener and a framework listener,
 * brings up the console, config, trace, resources and extends services, turns proxies off in the
 * proxy service, builds the HTTP web app and registers the console commands; doStop tears these
 * down again. Most services are built, then read back through a ServiceTracker keyed on the
 * service id and kept in fields, so each later step relies on fields set by earlier ones.
 * useRegistredService and unuseUnregistredService let the web app and the proxy setting follow
 * services that are registered or removed after start.
 */
package com.zenvonor.x3.runtime.bundle.main;

import com.ixvodex.util.CCallerContext;
import com.ixvodex.util.CXJvmUtils;
import com.zenvonor.x3.shared.bundles.CActivatorBase;
import com.zenvonor.x3.shared.bundles.CX3BridgeLifeCycle;
import com.zenvonor.x3.shared.bundles.services.IServiceConfig;
import com.zenvonor.x3.shared.bundles.services.IServiceConsole;
import com.zenvonor.x3.shared.bundles.services.IServiceExtends;
import com.zenvonor.x3.shared.bundles.services.IServiceResources;
import com.zenvonor.x3.shared.bundles.services.IServiceTrace;
import com.zenvonor.x3.shared.bundles.unit.tests.CTestersServiceImpl;

import java.util.Locale;

import main.http.server.CWebApp;

import org.eclipse.core.net.proxy.IProxyService;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.http.HttpService;
import org.osgi.util.tracker.ServiceTracker;

public class CActivatorMain extends CActivatorBase {
       
       // STATICS
       private final static String ALL_CONTROL_INSTALLDATAPATH = "all.host.installdatapath";
       private final static String ALL_CONTROL_INSTALLTOOLSPATH = "all.host.installtoolspath";
       /**
        * Format strings for logStackOfClassLoader: a chain header, the loader itself, then each
        * parent with its depth index.
        */
       public final static String LIB_CL_CHAIN = "ClassLoader chain from [%s]";
       public final static String LIB_CURRENT = " - current()=[%s]";
       public final static String LIB_PARENT = " + parent(%d)=[%s]";
       
       // Member DATA
       private CX3BridgeLifeCycle pLifeCycle;
       /**
        * Handed to both the service listener and the wrapper listener, so both work on one counter
        * object; it is created in doStart and dropped at the end of doStop.
        */
       private CRegisteredServicesCounter pRegisteredServicesCounter;
       private IServiceConfig pServiceConfig;
       private ServiceTracker pServiceConfigTracker;
       private ServiceTracker pServiceConsoleTracker;
       private IServiceExtends pServiceExtends;
       private ServiceTracker pServiceExtendsTracker;
       private IServiceResources pServiceResources;
       private ServiceTracker pServiceTraceTracker;
       /**
        * Null means no HTTP web app exists; hasWebApp tests this, and destroyHttpConfig resets it
        * so a later HttpService registration can build a new one.
        */
       private CWebApp pWebApp = null;
       private CWrapperListener pWrapperListner;

       /**
        * Compared with service class names in useRegistredService; it equals
        * IProxyService.class.getName().
        */
       private final static String IPROXY_CLASSNAME = "org.eclipse.core.net.proxy.IProxyService";

       /**
        * Does nothing when no web app exists, so both doStop and an HttpService removal can call
        * it; the field is cleared after destroy so hasWebApp turns false.
        */
       private void destroyHttpConfig(BundleContext aContext) throws Exception {
              log("destroyHttpConfig hasWebApp=[%b]", hasWebApp());
              if( hasWebApp()) {
                     getWebApp().destroy(aContext);
                     setWebApp(null);
              }
       }
       
       /**
        * Runs after destroyWrapperListner in doStop, because the wrapper listener was built on
        * this counter.
        */
       private void destroyRegisteredServicesCounter() {
              pRegisteredServicesCounter.destroy();
              pRegisteredServicesCounter = null;
       }
       
       /**
        * Needs the wrapper listener and pLifeCycle created in doStart; doAfterStopBundles here is
        * the stop-side match of doBeforeStartBundles in initWrapperListner.
        */
       private void destroyWrapperListner() throws Exception {
              pWrapperListner.destroy();
              pWrapperListner = null;
              /* AfterStopBundles : Pour IMPORTS / EXPORTS de classes statiques.
               * Dependences entre A et B pour une classe donnee, il faut stopper A avant B.
               */
              pLifeCycle.doAfterStopBundles();
       }
       
       /**
        * The order of the steps below matters: each service reads fields filled by the steps
        * before it, and a step run too early finds a null field.
        */
       public void doStart(BundleContext aContext) throws Exception {
              log(CXJvmUtils.appendJavaContextInSB(new StringBuilder()).toString());
              
              setBundleContext(aContext);
              logDoStart();          
              logProperties("osgi");

              logStackOfClassLoader("Context", aContext.getClass().getClassLoader());
              logStackOfClassLoader("Caller", getCallerClassLoader());
              
              logAllThreadsInfos();
              
              /* Enregistre l'ecoute sur les services */
              initRegisteredServicesCounter();
              // The listener is added before any service is created, so it receives the
              // registration events of the services started below.
              aContext.addServiceListener(new CServiceListner(this, getRegisteredServicesCounter()));
                             
              /* Cree les services */
              doStartServiceConsole(aContext);
              doStartServiceConfig(aContext);
              
              // The lifecycle bridge must exist before initWrapperListner, which calls its
              // doBeforeStartBundles, and before the framework listener that is handed it.
              setLifeCycle(aContext);
              aContext.addFrameworkListener(new CFrameWorkListner(pLifeCycle));
              
              /* Niveau de trace console */
              getServiceConsole().setLevel(getServiceConfig().getInstallParams().getConsoleLogLevel());
              
              // Trace reads the config install params, so it has to come after
              // doStartServiceConfig.
              doStartServiceTrace(aContext);
              // Sets the thread class loader from the trace service's default tracer, so the trace
              // service must already be tracked.
              initThreadClassLoader();
              
              /* Pas de log avant ici, sinon ca log dans la console */
              initWrapperListner();
              
              /* Note: ServiceExtends is started after ServiceTrace,
               * ServiceResources is started before ServiceExtends.
               */
              doStartServiceResources(aContext);
              doStartServiceExtends(aContext);
              // The created instance is not kept in any field.
              new CTestersServiceImpl(getInstallDataPath());
              // Handles a proxy service or HttpService already registered at start; ones that
              // appear later go through useRegistredService.
              initProxyService(aContext);
              initHttpService(aContext);
              
              /* Choix de la locale donné via install param */
              CMainResources wResources = (CMainResources) getServiceResources().getResources(getServiceConfig().getInstallLang());
              // Rebuilds the default locale from only the language and country of the asked
              // locale, so any variant is dropped. The cast needs the resources service to return
              // a CMainResources for the install language.
              Locale.setDefault(new Locale(wResources.getAskedLocale().getLanguage(), wResources.getAskedLocale().getCountry()));

              CCommandConsoleMain wCommandConsoleMain = new CCommandConsoleMain(wResources, aContext);
              // Registers a command console built on the same resources and context; its static
              // instance now points to this one.
              consoleCommandRegister(wCommandConsoleMain);
              
              logExecutionContextAll();
              logDoStartEnd();
       }
       
       /**
        * The object built here is only used to log its description. The field is filled from a
        * tracker on the service id, so it holds whatever service is tracked under that id, or null
        * if none is.
        */
       private void doStartServiceConfig(BundleContext aContext) throws Exception {
              String wServiceId = getServiceConfigId();
              
              log("doStartServiceConfig [%s]", wServiceId);
              
              CServiceConfigImpl wServiceConfig = new CServiceConfigImpl(getInstallDataPath(), getInstallToolsPath());            
              log("Config: %s", wServiceConfig.toStringDescr());
              
              setServiceConfigTracker(new ServiceTracker(aContext, wServiceId, null));
              pServiceConfigTracker.open();
              setServiceConfig((IServiceConfig) getServiceConfigTracker().getService());
              
              log("Create & store the service [%s] in [%s]", getServiceConfig().getId(), getBundleSymbolicName());
              
              log("doStartServiceConfig OK");
       }
       
       private void doStartServiceConsole(BundleContext aContext) throws Exception {
              String wServiceId = getServiceConsoleId();
              
              log("doStartServiceConsole [%s]", wServiceId);
              
              // Not kept: the console field is read back from the tracker below.
              new CServiceConsoleImpl(getInstallDataPath());            

              setServiceConsoleTracker(new ServiceTracker(aContext, wServiceId, null));
              pServiceConsoleTracker.open();
              setServiceConsole((IServiceConsole) getServiceConsoleTracker().getService());
              
              log("Create & store the service [%s] in [%s]", getServiceConsole().getId(), getBundleSymbolicName());
              
              log("doStartServiceConsole OK");
       }
       
       private void doStartServiceExtends(BundleContext aContext) throws Exception {
              String wServiceId = getServiceExtendsId();
              
              log("doStartServiceExtends [%s]", wServiceId);
              
              // Built on the bundle context; its bundle count is only logged.
              CServiceExtendsImpl wServiceExtends = new CServiceExtendsImpl(aContext);
              /* Permet de verifier qu'il y a au moins 1 extends. */
              log("NbStartedExtendBundles=[%d]", wServiceExtends.getNbBundles()); 
              setServiceExtendsTracker(new ServiceTracker(aContext, wServiceId, null));
              pServiceExtendsTracker.open();

              // getServiceBundlesTracker and getServiceBundles read the same tracker and field as
              // the Extends-named accessors.
              setServiceExtends((IServiceExtends) getServiceBundlesTracker().getService());
              log("Create & store the service [%s] in [%s]", getServiceBundles().getId(), getBundleSymbolicName());
              
              log("doStartServiceExtends OK");
       }
       
       private void doStartServiceResources(BundleContext aContext) throws Exception {
              String wServiceId = getServiceResourcesId();
              
              log("doStartServiceResources [%s]", wServiceId);
              
              // Unlike the other services, resources is kept directly in the field with no
              // tracker, which is why doStopServiceResources only ends it and never clears it.
              pServiceResources = new CServiceResourcesImpl();            

              log("Create the service [%s] in [%s]", wServiceId, getBundleSymbolicName());
              
              log("doStartServiceResources OK");
       }
       
       private void doStartServiceTrace(BundleContext aContext) throws Exception {
              String wServiceId = getServiceTraceId();
              
              log("doStartServiceTrace [%s]", wServiceId);
              
              pServiceConfig.getInstallParams();
              // Reads pServiceConfig, which doStartServiceConfig sets; run any earlier, this would
              // throw a NullPointerException.
              new CServiceTraceImpl(getInstallDataPath(), pServiceConfig.getInstallParams());            

              setServiceTraceTracker(new ServiceTracker(aContext, wServiceId, null));
              pServiceTraceTracker.open();
              setServiceTrace((IServiceTrace) getServiceTraceTracker().getService());
              log("Create & store the service [%s] in [%s]", getServiceTrace().getId(), getBundleSymbolicName());
              
              log("doStartServiceTrace OK");
       }
       
       /**
        * The web app goes first, since it was built on the config and resources services stopped
        * next; the console goes last, the reverse of start, where it came first.
        */
       public void doStop(BundleContext aContext) throws Exception {
              logDoStop();

              destroyHttpConfig(aContext);           

              doStopServiceResources(aContext);
              doStopServiceExtends(aContext);
              doStopServiceConfig(aContext);
              doStopServiceTrace(aContext);
              doStopServiceConsole(aContext);
              
              // The wrapper listener finishes with doAfterStopBundles on the lifecycle; the
              // counter it was built on is dropped only after it.
              destroyWrapperListner();
              destroyRegisteredServicesCounter();
                  
              logDoStopEnd();
       }
       
       private void doStopServiceConfig(BundleContext aContext) throws Exception {
              log("doStopServiceConfig [%s]", getServiceConfigId());
              
              pServiceConfigTracker.close();
              razServiceConfigTracker(); 
              razServiceConfig();  
              
              log("doStopServiceConfig OK");
       }
       
       private void doStopServiceConsole(BundleContext aContext) throws Exception {
              log("doStopServiceConsole [%s]", IServiceConsole.class.getName());
              
              pServiceConsoleTracker.close();
              razServiceConsoleTracker(); 
              razServiceConsole(); 
              
              log("doStopServiceConsole OK");
       }

       private void doStopServiceExtends(BundleContext aBundleContext) throws Exception {
              log("doStopServiceExtends[%s]", getServiceExtendsId());
              
              // Ends the service before its tracker is closed and the field cleared, while the
              // field still points at it.
              getServiceBundles().endService();

              pServiceExtendsTracker.close();
              razServiceExtendsTracker(); 
              razServiceExtends();    
              
              log("doStopServiceExtends OK");
       }
       
       private void doStopServiceResources(BundleContext aContext) throws Exception {
              log("doStopServiceResources [%s]", getServiceResourcesId());
              
              pServiceResources.endService();
              
              log("doStopServiceResources OK");
       }
       
       private void doStopServiceTrace(BundleContext aContext) throws Exception {
              log("doStopServiceTrace [%s]", IServiceTrace.class.getName());
              
              pServiceTraceTracker.close();
              razServiceTraceTracker(); 
              razServiceTrace();   
              
              log("doStopServiceTrace OK");
       }
              
       /**
        * Returns null when CCallerContext yields no caller for this package name;
        * logStackOfClassLoader accepts that null.
        */
       private ClassLoader getCallerClassLoader() {
              Class<?> caller = CCallerContext.getCaller(getClass().getPackage().getName());
              if( caller == null) {
                     return null;
              }
              
              return caller.getClassLoader();
       }
       
       /**
        * Null when the JVM was started without this property.
        */
       private String getInstallDataPath() {
              return System.getProperty(ALL_CONTROL_INSTALLDATAPATH);
       }
       
       private String getInstallToolsPath() {
              return System.getProperty(ALL_CONTROL_INSTALLTOOLSPATH);
       }
       
       private CRegisteredServicesCounter getRegisteredServicesCounter() {
              return pRegisteredServicesCounter; 
       }
       
       /**
        * Same field as getServiceExtends, under another name.
        */
       public IServiceExtends getServiceBundles() {
              return pServiceExtends;
       }
       
       ServiceTracker getServiceBundlesTracker() {
              return pServiceExtendsTracker;
       }
       
       public IServiceConfig getServiceConfig() {
              return pServiceConfig;
       }

       ServiceTracker getServiceConfigTracker() {
              return pServiceConfigTracker;
       }

       ServiceTracker getServiceConsoleTracker() {
              return pServiceConsoleTracker;
       }

       public IServiceExtends getServiceExtends() {
              return pServiceExtends;
       }

       public IServiceResources getServiceResources() {
              return pServiceResources;
       }

       /**
        * The id is the implementation class name.
        */
       public String getServiceResourcesId() {
              return CServiceResourcesImpl.class.getName();
       }

       ServiceTracker getServiceTraceTracker() {
              return pServiceTraceTracker;
       }
       
       private CWebApp getWebApp() {
              return pWebApp;
       }
       
       private boolean hasWebApp() {
              return getWebApp() != null;
       }

       /**
        * Builds a new web app whenever an HttpService is registered; with none, it logs and leaves
        * pWebApp as it was until useRegistredService runs it again.
        */
       private void initHttpService(BundleContext aContext) throws Exception {
              String wHttpServiceId = HttpService.class.getName();
              log("initHttpService [%s]", wHttpServiceId);
              
              ServiceReference wServiceHttpRef = aContext.getServiceReference(wHttpServiceId);
              if( wServiceHttpRef != null ) {
                     HttpService wHttpService = (HttpService) aContext.getService(wServiceHttpRef);
                     setWebApp(new CWebApp(aContext, wHttpService, getServiceConfig(), getServiceResources()));
              }
              else {
                     log("no HttpService [%s] available.", wHttpServiceId);
              }
       }

       /**
        * Turns proxies off in the IProxyService reference returned and logs the flag read back;
        * with no such service it does nothing.
        */
       private void initProxyService(BundleContext aContext) throws Exception {
               IProxyService wProxyService;
               
              String wProxyServiceId = IProxyService.class.getName();
              log("initProxyService [%s]", wProxyServiceId);
              
              ServiceReference wServiceProxyRef = aContext.getServiceReference(wProxyServiceId);
              if( wServiceProxyRef != null ) {
                                  wProxyService = (IProxyService) aContext.getService(wServiceProxyRef);
                                  wProxyService.setProxiesEnabled(false);
                                  log("IProxyService.setProxiesEnabled [%b]", wProxyService.isProxiesEnabled());
              }
       }
       
       private void initRegisteredServicesCounter() {
              pRegisteredServicesCounter = new CRegisteredServicesCounter();
       }
       private void initThreadClassLoader() {
              setThreadClassLoader(getServiceTrace().getDefaultTracer());
       }
       
       /**
        * Needs the counter and pLifeCycle, both set earlier in doStart.
        */
       private void initWrapperListner() throws Exception {
              log("initWrapperListner : NbRegisteredService=[%d]", getRegisteredServicesCounter().getNbRegisteredService());
              
              pWrapperListner = new CWrapperListener(getRegisteredServicesCounter());
              /* BeforeStartBundles : Pour INITILISATION de classes statiques.
               * Dependences entre A et B pour une classe donnee, il faut demarer A avant B.
               */
              pLifeCycle.doBeforeStartBundles();
       }
       
       private void logAllThreadsInfos() {
              // Current Thread
              Thread wCurrentThread = Thread.currentThread();
              log("CurrentThread=[%s] [%s]", wCurrentThread.getName(), wCurrentThread.toString());
              
              // Current ThreadGroup
              ThreadGroup wCurrentThreadGroup = wCurrentThread.getThreadGroup();
              log("CurrentThreadGroup=[%s] [%s]", wCurrentThreadGroup.getName(), wCurrentThreadGroup.toString());
              
              // All threads in Threadgroup
              Thread[] wThreads = new Thread[30];
              int wNbThreads = wCurrentThreadGroup.enumerate(wThreads, true/*RecursifOnThreadSubDirs*/);
              log("ThreadGroup.enumerate=[%d]", wNbThreads);
              
              for(int wI = 0; wI < wNbThreads; wI++) {
                     logThreadInfos(wThreads[wI], wI);
              }
       }
              
       private void logProperties(String aPartOfKey) {
              logSystemProperties(aPartOfKey);        
       }
       /**
        * A null loader gives a single null current line and no parents.
        */
       private void logStackOfClassLoader(String aClassLoaderInfos, ClassLoader aClassLoader) {
              log(LIB_CL_CHAIN, aClassLoaderInfos);
              // the caller class loader may be unknown (null)
              if( aClassLoader == null ) {
                     log(LIB_CURRENT, "null");
                     return;
              }
              log(LIB_CURRENT, aClassLoader.toString());
              
              // Index 0 is the direct parent; for app loader, then platform loader, then
              // bootstrap, only parent(0) is logged, because the bootstrap loader shows up as null
              // and ends the walk.
              ClassLoader wParent = aClassLoader.getParent();
              int wI = 0;
              while( wParent != null ) {
                     log(LIB_PARENT, wI, wParent.toString());
                     wParent = wParent.getParent();
                     wI++;
              }
       }
       
       
       /**
        * A null array entry is logged as such instead of failing.
        */
       private void logThreadInfos(Thread wThread, int aIdx) {
              if( wThread != null) {
                     ClassLoader wClassLoader = wThread.getContextClassLoader();
                     log(" - Thread(%d)=[%s] [%s] [%s]", aIdx, 
                                   wThread.getName(), 
                                   wThread.toString(),
                                   wClassLoader != null ? wClassLoader.toString() : "ClassLoader is null");
              }
              else {
                     log(" - Thread(%d) is null", aIdx);
              }
       }
       
       protected void razServiceConfig() { 
              setServiceConfig(null);
       }
       
       private void razServiceConfigTracker() { 
              setServiceConfigTracker(null);
       }
       
       /**
        * A failure in endService is logged and swallowed so the base class still clears the
        * console.
        */
       @Override
       protected void razServiceConsole() { 
              try {
                     getServiceConsole().endService();
              }
              catch(Exception e) {
                     log(e);
              }
              super.razServiceConsole();
       }
       
       private void razServiceConsoleTracker() { 
              setServiceConsoleTracker(null);
       }
       
       protected void razServiceExtends() { 
              setServiceExtends(null);
       }
       
       private void razServiceExtendsTracker() { 
              setServiceExtendsTracker(null);
       }
       
       /**
        * A failure in endService is logged and swallowed so the base class still clears the trace
        * service.
        */
       @Override
       protected void razServiceTrace() { 
              try {
                     getServiceTrace().endService();
              }
              catch(Exception e) {
                     log(e);
              }
              super.razServiceTrace();
       }
       
       private void razServiceTraceTracker() { 
              setServiceTraceTracker(null);
       }
       

       private void setServiceConfig(IServiceConfig aServiceConfig) { 
              pServiceConfig = aServiceConfig;
       }

       private void setServiceConfigTracker(ServiceTracker aTracker) { 
              pServiceConfigTracker = aTracker;
       }
       
       private void setServiceConsoleTracker(ServiceTracker aTracker) { 
              pServiceConsoleTracker = aTracker;
       }
       
       private void setServiceExtends(IServiceExtends aServiceExtends) { 
              pServiceExtends = aServiceExtends;
       }

       private void setServiceExtendsTracker(ServiceTracker aTracker) { 
              pServiceExtendsTracker = aTracker;
       }
       
       private void setServiceTraceTracker(ServiceTracker aTracker) { 
              pServiceTraceTracker = aTracker;
       }

       private void setWebApp(CWebApp aWebApp) {
              pWebApp = aWebApp;          
       }
       
       private void setLifeCycle(BundleContext aContext) {
              pLifeCycle = new CX3BridgeLifeCycle(aContext);
       }

       /**
        * Only a departing HttpService matters: the web app built on it is destroyed. Any other
        * class name is ignored.
        */
       void unuseUnregistredService(String aServiceClassName) throws Exception {
              if(  HttpService.class.getName().equals(aServiceClassName) ) {
                     destroyHttpConfig(getBundleContext());
              }
       }

       /**
        * Reacts only to HttpService and IProxyService names by re-running the start-time setup for
        * them; any other class name is ignored.
        */
       void useRegistredService(String aServiceClassName) throws Exception {
              if(  HttpService.class.getName().equals(aServiceClassName) ) {
                     log("call \"initHttpService\" from ServiceListener");
                     initHttpService(getBundleContext()); 
              }
              else if( IPROXY_CLASSNAME.equals(aServiceClassName) ) {
                     /* J'ecoute tout... mais je ne retiens que les 
                      * services utiles au final.
                      */
                  log("call \"initProxyService\" from ServiceListener");
                     initProxyService(getBundleContext());
              }
       }
}
