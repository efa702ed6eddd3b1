package com.zenvonor.x3.shared.sdata.interfaces.services;

import com.zenvonor.x3.shared.bundles.annotation.X3Service;
import com.zenvonor.x3.shared.sdata.interfaces.IContractAdapter;
import com.zenvonor.x3.shared.sdata.interfaces.IStore;

/**
 * The Interface IServiceSynchroSData.
 * X3Service annotation
 */

@X3Service(serviceName = "SData Synchro Service")
public interface IServiceSynchroSData extends IServiceSdataAdapter {

	/**
	 * Adds the sync adapter.
	 * 
	 * @param inAdaptercontract
	 *            the in adaptercontract
	 * @return the i synchro adapter
	 */
	IContractAdapter addSyncAdapter(IContractAdapter inAdaptercontract);

	/* (non-Javadoc)
	 * @see com.zenvonor.x3.shared.sdata.interfaces.services.IServiceSdataAdapter#getAdapter(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	IContractAdapter getAdapter(String inApplication, String inContract, String inDataset);

	/**
	 * This is the same signature as IServiceContractSData.getStore(), but it is declared
	 * separately. That is because both interfaces extend IServiceSdataAdapter and the method is
	 * not part of that shared parent.
	 */
	IStore getStore();
}
