/*
 * Starts and stops the HTTP client bundle. doStart binds the bundle context, registers the
 * activator as a service listener and registers the shared console, config, trace, extends and
 * message services. It then builds the resources service before the HTTP client one. The HTTP
 * client is fetched through an OSGi ServiceTracker keyed on the IServiceHttpClient interface name
 * and cached for subclasses. doStop undoes these steps in reverse: it closes the tracker and ends
 * the resources service before unregistering the shared services.
 */
package com.zenvonor.x3.runtime.bundle.httpclient;

import com.zenvonor.x3.shared.bundles.CActivatorBase3;
import com.zenvonor.x3.shared.bundles.services.IServiceHttpClient;
import com.zenvonor.x3.shared.bundles.services.IServiceResources;

import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

public class CActivatorHttpClient extends CActivatorBase3 {
  private IServiceHttpClient pServiceHttpClient;

  /**
   * Kept so doStopServiceHttpClient can close the tracker; it is null until doStart has run.
   */
  private ServiceTracker     pServiceHttpClientTracker;

  private CServiceResourcesImpl     pServiceResourcesImpl;


  public void doStart(BundleContext aContext) throws Exception {
    setBundleContext(aContext);
    logDoStart();
    aContext.addServiceListener(this);
    serviceConsoleRegister(aContext);
    serviceConfigRegister(aContext);
    serviceTraceRegister(aContext);
    serviceExtendsRegister(aContext);
    serviceMessageRegister(aContext);

    // Resources are started before the HTTP client, and doStop ends them after it, so the two are
    // torn down in reverse start order.
    doStartServiceResources(aContext);
    doStartServiceHttpClient(aContext);

    logExecutionContext();
    logDoStartEnd();
  }

  private void doStartServiceHttpClient(BundleContext aContext)
      throws Exception {
    String wServiceId = getServiceHttpClientId();
    log("doStartServiceHttpClient [%s]", wServiceId);

    new CServiceHttpClientImpl();

    // The tracker matches services registered under the interface's class name, and the null
    // customizer keeps service objects exactly as the framework returns them.
    pServiceHttpClientTracker = new ServiceTracker(aContext, wServiceId,
        null);
    pServiceHttpClientTracker.open();

    // getService returns one currently tracked service, or null if none is registered at this
    // moment, and the field is not refreshed afterwards.
    setServiceHttpClient((IServiceHttpClient) pServiceHttpClientTracker
        .getService());

    log("Create & store the service [%s] in [%s]", wServiceId,
        getBundleSymbolicName());
    log("doStartServiceHttpClient OK");
  }

  private void doStartServiceResources(BundleContext aContext)
      throws Exception {
    String wServiceId = getServiceResourcesId();
    log("doStartServiceResources [%s]", wServiceId);
    pServiceResourcesImpl = new CServiceResourcesImpl();
    pServiceResourcesImpl.initService();
    log("Create the service [%s] in [%s]", wServiceId,
        getBundleSymbolicName());
    log("doStartServiceResources OK");
  }

  public void doStop(BundleContext aContext) throws Exception {
    logDoStop();
    aContext.removeServiceListener(this);
    doStopServiceHttpClient(aContext);
    doStopServiceResources(aContext);
    serviceMessageUnregister(aContext);
    serviceExtendsUnregister(aContext);
    serviceTraceUnregister(aContext);
    serviceConfigUnregister(aContext);
    serviceConsoleUnregister(aContext);
    logDoStopEnd();
  }

  private void doStopServiceHttpClient(BundleContext aContext)
      throws Exception {
    log("doStopServiceHttpClient [%s]", getServiceHttpClientId());
    pServiceHttpClientTracker.close();
    log("doStopServiceHttpClient OK");
  }

  private void doStopServiceResources(BundleContext aContext)
      throws Exception {
    log("doStopServiceResources [%s]", getServiceResourcesId());
    // Reads the field set by doStartServiceResources, so a stop without a completed start fails
    // with a NullPointerException here.
    getServiceResources().endService();
    log("doStopServiceResources OK");
  }

  protected IServiceHttpClient getServiceHttpClient() {
    return pServiceHttpClient;
  }

  /**
   * The fully qualified interface name is the key the tracker filters on.
   */
  public String getServiceHttpClientId() {
    return IServiceHttpClient.class.getName();
  }

  public IServiceResources getServiceResources() {
    return pServiceResourcesImpl;
  }

  public String getServiceResourcesId() {
    return CServiceResourcesImpl.class.getName();
  }

  protected void setServiceHttpClient(
      IServiceHttpClient aServiceHttpClient) {
    pServiceHttpClient = aServiceHttpClient;
  }
}
