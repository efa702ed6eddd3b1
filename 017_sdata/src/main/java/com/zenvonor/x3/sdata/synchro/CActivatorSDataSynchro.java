/*
 * Starts the synchronisation service when the bundle starts: it reads the install data path from
 * the configuration service, builds the sync service on that path and registers it under the
 * synchro service interface name with no properties, while stopping does nothing.
 */
package com.zenvonor.x3.sdata.synchro;

import com.zenvonor.x3.shared.bundles.CActivatorBase;
import com.zenvonor.x3.shared.bundles.services.IServiceConfig;
import com.zenvonor.x3.shared.sdata.interfaces.services.IServiceSynchroSData;

import java.util.Hashtable;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class CActivatorSDataSynchro extends CActivatorBase {

    CSDataSyncService pSynchroService;

    IServiceConfig pConf;

    /** 
     *Function used to define the high line Service that should be acessible from all the product {@inheritDoc}  
     */
    public void doStart(final BundleContext pContext) throws Exception {
        // Init
        final String wNameKey = IServiceConfig.class.getName();
        // An IServiceConfig service must already be registered when this bundle starts, since its
        // reference is resolved here.
        final ServiceReference wRef = pContext.getServiceReference(wNameKey);
        pConf = (IServiceConfig) pContext.getService(wRef);
        pSynchroService = new CSDataSyncService(pConf.getInstallDataPath());
        // Register as Service
        pContext.registerService(IServiceSynchroSData.class.getName(), pSynchroService, new Hashtable<String, Object>());
    }

    public void doStop(final BundleContext pContext) throws Exception {

    }
}
