/*
 * Starts and stops the SData server bundle: start stores the bundle context, logs, and creates the
 * service singleton, while stop ends that singleton's listener and discards it.
 */
package com.zenvonor.x3.sdata.server;

import com.zenvonor.x3.shared.bundles.CActivatorBase;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataContext;

import org.osgi.framework.BundleContext;

/**
 * @see CActivatorBase
 */
public class CActivatorSDataServer extends CActivatorBase
{

  /**
   * @return ISDataContext
   * @see ISDataContext
   */
  @Override
  public ISDataContext getX3Context()
  {
    return null;
  }

  /**
   * @param context
   * @throws Exception
   * @see CActivatorBase#doStart(BundleContext)
   * @see CSDataSrvServiceImpl#getSDataServerService()
   */
  @Override
  public void doStart(BundleContext context) throws Exception
  {
    setBundleContext(context);
    logDoStart();
    CSDataSrvServiceImpl.getSDataServerService();
  }

  @Override
  public void doStop(BundleContext context) throws Exception
  {
    // If the singleton was already cleared, the getter builds a new one first, which has no
    // listener to end.
    CSDataSrvServiceImpl.getSDataServerService().endService();
  }

}
