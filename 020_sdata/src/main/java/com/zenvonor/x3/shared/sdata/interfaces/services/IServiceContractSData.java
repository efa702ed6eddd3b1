package com.zenvonor.x3.shared.sdata.interfaces.services;

import com.zenvonor.x3.shared.bundles.annotation.X3Service;
import com.zenvonor.x3.shared.sdata.interfaces.IContractAdapter;
import com.zenvonor.x3.shared.sdata.interfaces.IStore;

import java.util.List;

/**
 * The Interface IServiceContractSData.
 * X3Service annotation
 */

@X3Service(serviceName = "SData Contract Service")
public interface IServiceContractSData extends IServiceSdataAdapter {

	/**
	 * Inits the service.
	 */
	void initService() throws Exception;
	
	/**
	 * Adds the end point.
	 * 
	 * @param inEndPoint
	 *            the in end point
	 */
	void addEndPoint(String inEndPoint);

	/**
	 * New adapter.
	 * 
	 * @param inApplication
	 *            the in application
	 * @param inContract
	 *            the in contract
	 * @param inDataset
	 *            the inDataset
	 * @return the contract adapter
	 */
	IContractAdapter newAdapter(final String inApplication, final String inContract, final String inDataset);

	/**
	 * Adds the adapter.
	 * 
	 * @param incontractadapter
	 *            the in contract adapter
	 */
	void addAdapter(IContractAdapter incontractadapter);

	/**
	 * Gets the store.
	 * 
	 * @return the store
	 */
	IStore getStore();

	/**
	 * Reset contract.
	 */
	void resetContract();

}
