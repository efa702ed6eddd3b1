package com.zenvonor.x3.bridge.bundle.sdk.server;

import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.bundles.context.IMainContext;

import java.util.Properties;

import org.eclipse.core.runtime.Assert;
import org.eclipse.ecf.core.ContainerCreateException;
import org.eclipse.ecf.core.ContainerFactory;
import org.eclipse.ecf.core.IContainer;
import org.eclipse.ecf.core.identity.IDCreateException;
import org.eclipse.ecf.core.identity.IDFactory;
import org.eclipse.ecf.core.identity.StringID;
import org.eclipse.ecf.remoteservice.IRemoteServiceContainerAdapter;
import org.eclipse.ecf.remoteservice.util.RemoteServiceProperties;

/**
 * Server used to expose remote service and make it discoverable
 * 
 */
public class CDiscoverableServer {

   private static final String SDK_HOST = "all.host.localhost";
   private static final String SDK_PORT = "runtime.bundle_sdkserver.ecf.port";
   /**
    * Host default container
    */
   private String pServiceHostContainerType = "ecf.generic.server"; //$NON-NLS-1$

   private String pServiceHostNamespace = StringID.class.getName();

   private static String pServiceHostId;

   private static IRemoteServiceContainerAdapter pContainerAdapter;
   /**
    * Service Host Container
    */
   private static IContainer pServiceHostContainer;

   private static Properties pServiceDiscoveryProperties;

   
   /**
    * Any failure is printed and swallowed, so the static getters may afterwards return null.
    */
   public void start() throws Exception {
      try {
         setServiceHostId();
         //Create the service host container
         pServiceHostContainer = createServiceHostContainer();
         //Create service discovery properties
         createServiceDiscoveryProperties();
         //Get ContainerAdaptater
         pContainerAdapter = pServiceHostContainer.getAdapter(IRemoteServiceContainerAdapter.class);
         // Throws if the container gives no remote service adapter; the catch below absorbs it.
         Assert.isNotNull(pContainerAdapter);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Create the service Host container
    */
   protected IContainer createServiceHostContainer() throws IDCreateException, ContainerCreateException {
         // The ID comes from the host id, so setServiceHostId must have run first.
         return ContainerFactory.getDefault().createContainer(pServiceHostContainerType, IDFactory.getDefault().createID(pServiceHostNamespace, getServiceHostId()));
   }

   /**
    * Create the discovery properties
    */
   protected void createServiceDiscoveryProperties() {
      // One properties instance is shared by every service registered afterwards.
      pServiceDiscoveryProperties = new RemoteServiceProperties(pServiceHostContainerType, pServiceHostContainer);
      pServiceDiscoveryProperties.put("ecf.rsvc.areg", "true"); //$NON-NLS-1$
   }

   /**
    * Expose the Service Discovery Properties
    */
   static Properties getServiceDiscoveryProperties() {
      return pServiceDiscoveryProperties;
   }

   /**
    * Retrieve the container adaptater
    */
   static IRemoteServiceContainerAdapter getContainerAdapter() {
      return pContainerAdapter;
   }

   /**
    * Retrieve the service host container
    */
   static IContainer getServiceHostContainer() {
      return pServiceHostContainer;
   }

   /**
    * rebuid the serv host id
    * use the host/port from the x3 context
    */
   private void setServiceHostId() {
      //retrieve host from the x3
      String wHost = getX3Context().getServiceConfig().getProperty(SDK_HOST);
      //retrieve port from the x3
      String wPort = getX3Context().getServiceConfig().getProperty(SDK_PORT);
      pServiceHostId =  "ecftcp://" +wHost + ":" + wPort + "/bridge" ; //$NON-NLS-1$ //$NON-NLS-2$
   }

   /**
    * Retrieve the service host id
    */
   static String getServiceHostId() {
      return pServiceHostId;
   }


   @X3Context
   IMainContext getX3Context(){
      return null;
   }
}
