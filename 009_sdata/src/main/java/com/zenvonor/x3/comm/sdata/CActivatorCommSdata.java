/*
 * Bundle activator whose start builds the SData resource manager service, rooted at the install
 * data path from the SData context, and then obtains the shared SData communication service;
 * stopping does nothing.
 */
package com.zenvonor.x3.comm.sdata;

import com.zenvonor.x3.shared.bundles.CActivatorBase2;
import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataContext;

import org.osgi.framework.BundleContext;

public class CActivatorCommSdata extends CActivatorBase2 {

	CCommSDataServiceImpl pServiceCommSData;
	CResourceManagerSDataService pServiceRsrcManagerSData;

	@X3Context
	public ISDataContext getSDataContext() {
		return null;
	}

	@Override
	public void doStart(BundleContext context) throws Exception {
		pServiceRsrcManagerSData = new CResourceManagerSDataService(getSDataContext().getInstallDataPath());
		// Returns the shared instance, creating it on the first call.
		pServiceCommSData = CCommSDataServiceImpl.getCommSDataService();
	}

	@Override
	public void doStop(BundleContext context) throws Exception {
	}

}
