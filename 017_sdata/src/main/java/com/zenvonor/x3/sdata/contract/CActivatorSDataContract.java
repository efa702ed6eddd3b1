/*
 * Starts the SData contract bundle by building the contract service, fetching the configuration
 * service from the OSGi registry and creating the synchronization service from that
 * configuration's install data path. Stopping the bundle does nothing.
 */
package com.zenvonor.x3.sdata.contract;

import com.zenvonor.x3.sdata.synchro.CSDataSyncService;
import com.zenvonor.x3.shared.bundles.CActivatorBase;
import com.zenvonor.x3.shared.bundles.services.IServiceConfig;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * activatorSDataContract. <br>
 * <br>
 */
public class CActivatorSDataContract extends CActivatorBase {

  /** service */
  CSDataContractServiceImpl pContractService;

  /** Synchronization service. */
  CSDataSyncService pSynchroService;

  /** ServiceConfig */
  IServiceConfig pConf;

  /** {@inheritDoc} */
  public void doStart(final BundleContext context) throws Exception {
    pContractService = new CSDataContractServiceImpl();
    // Start depends on a configuration service already being registered, because the next lines
    // read its install data path to build the sync service.
    ServiceReference wRef = context.getServiceReference(IServiceConfig.class.getName());
    pConf = (IServiceConfig) context.getService(wRef);
    pSynchroService = new CSDataSyncService(pConf.getInstallDataPath());

  }

  /** {@inheritDoc} */
  public void doStop(final BundleContext context) throws Exception {
  }

}
