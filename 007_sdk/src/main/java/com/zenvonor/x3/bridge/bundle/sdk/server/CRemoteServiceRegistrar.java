/*
 * Publishes one service object in three steps: as a local OSGi service under the name of its first
 * declared interface, as an ECF remote service on the host container, and as a discovery entry of
 * type remotesvcs whose URI is the host id. The adapter, properties, container and host id are all
 * read from static fields of CDiscoverableServer, so its start must have run before any call.
 */
package com.zenvonor.x3.bridge.bundle.sdk.server;

import com.ixvodex.tracecli.CTraceBuffer;
import com.zenvonor.x3.shared.bundles.CObjectBase;
import com.zenvonor.x3.shared.bundles.CServiceBase;

import java.net.URI;
import java.util.Properties;

import org.eclipse.core.runtime.Assert;
import org.eclipse.ecf.core.IContainer;
import org.eclipse.ecf.core.identity.StringID;
import org.eclipse.ecf.discovery.IDiscoveryAdvertiser;
import org.eclipse.ecf.discovery.IServiceInfo;
import org.eclipse.ecf.discovery.ServiceInfo;
import org.eclipse.ecf.discovery.ServiceProperties;
import org.eclipse.ecf.discovery.identity.IServiceTypeID;
import org.eclipse.ecf.discovery.identity.ServiceIDFactory;
import org.eclipse.ecf.remoteservice.IRemoteServiceContainerAdapter;
import org.eclipse.ecf.remoteservice.util.DiscoveryProperties;

public class CRemoteServiceRegistrar extends CObjectBase {

   
    /**
     * Container type written into the discovery properties for clients, unlike the
     * ecf.generic.server type the host itself uses.
     */
    private static String clientContainerType = "ecf.generic.client"; //$NON-NLS-1$
    private static String serviceType = "remotesvcs"; //$NON-NLS-1$
    private static String serviceHostNamespace = StringID.class.getName();

   public void registerRemoteService(CServiceBase aResult) throws Exception {
       Class[] aIntClass = aResult.getClass().getInterfaces();
       // The first declared interface names the service: a class declaring IA then IB is published
       // only as IA.
       String aServiceName = aIntClass[0].getName();
       String aSimpleServiceName = aIntClass[0].getSimpleName();
       IRemoteServiceContainerAdapter wContainerAdapter = CDiscoverableServer.getContainerAdapter();
       Properties wServiceDiscoveryPropeties = CDiscoverableServer.getServiceDiscoveryProperties();
       IContainer wServiceHostContainer = CDiscoverableServer.getServiceHostContainer();
       String wServiceHostId = CDiscoverableServer.getServiceHostId();
       CActivatorSdkServer.getContext().registerService(aServiceName, aResult, new java.util.Hashtable<String, Object>());
       // The shared properties carry ecf.rsvc.areg set to true by CDiscoverableServer.
       wContainerAdapter.registerRemoteService(new String[] { aServiceName}, aResult, wServiceDiscoveryPropeties);
       log("Registered remote service " + aSimpleServiceName + " with " + wServiceHostContainer + ",ID=" + wServiceHostContainer.getID() ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      // Waits up to 15000 ms for an advertiser matching the activator's composite filter; the
      // tracker opens on the first call and is reused, and a null after the timeout fails the
      // assert below.
      IDiscoveryAdvertiser pDiscoveryService =  CActivatorSdkServer.getDefault().getDiscoveryService(15000);
       Assert.isNotNull(pDiscoveryService);     
       IServiceTypeID serviceID = ServiceIDFactory.getDefault().createServiceTypeID(pDiscoveryService.getServicesNamespace(), new String[] { serviceType });
       Properties serviceProperties = createServicePropertiesForDiscovery(aServiceName);
       URI uri = new URI(wServiceHostId);
       // Priority and weight are both passed as 0.
       IServiceInfo serviceInfo = new ServiceInfo(uri, aServiceName, serviceID, 0, 0, new ServiceProperties(serviceProperties));
       pDiscoveryService.registerService(serviceInfo);
       log(
		      " service published for discovery\n\t serviceName=" + aServiceName + "\n\t serviceTypeID="+serviceID +"\n\t serviceProperties="+ serviceProperties);    
   }
   
   protected static Properties createServicePropertiesForDiscovery(String className) {
       // Carries the class name, client container type, StringID namespace and host id, which a
       // client finding the entry needs to build a matching container and connect.
       return new DiscoveryProperties(className, clientContainerType, serviceHostNamespace, CDiscoverableServer.getServiceHostId(), null, null);
   }
   /**
	 * No partial description is provided
	 * 
	 * @param aSB
	 * @return null
	 */
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		return null;
	}

	/**
	 * No trace buffer description is provided
	 * 
	 * @param aTB
	 * @return null
	 */
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		return null;
	}

}
