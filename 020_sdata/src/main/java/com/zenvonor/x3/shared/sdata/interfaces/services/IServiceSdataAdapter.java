package com.zenvonor.x3.shared.sdata.interfaces.services;

import com.zenvonor.x3.shared.sdata.interfaces.IContractAdapter;

/**
 * The Interface IServiceSdataAdapter
 * 
 */
public interface IServiceSdataAdapter extends IServiceSData {

	/**
	 * Gets the adapter.
	 * 
	 * @param inApplication
	 *            the in application
	 * @param inContract
	 *            the in contract
	 * @param inDataset
	 *            the in dataset
	 * @return the adapter
	 */
	IContractAdapter getAdapter(String inApplication, String inContract, String inDataset);

}
