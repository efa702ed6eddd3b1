package com.zenvonor.x3.shared.sdata.interfaces.services;

import com.zenvonor.x3.shared.bundles.services.IServiceIdentifiable;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.IContractAdapter;
import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;

import java.util.Collection;
import java.util.Set;

/**
 * The Interface IServiceSData.
 * 
 */
public interface IServiceSData extends IServiceIdentifiable {

	/**
	 * Execution request.
	 * 
	 * @param request
	 * @return
	 * @throws CXSDataException 
	 */
	public IRequest execRequest(IRequest request) throws CXSDataException;
	
	/**
	 * Gets the adapter.
	 * 
	 * @param inKey
	 *            the in key
	 * @return the adapter
	 */
	IContractAdapter getAdapter(String inKey);
	
	/**
	 * Gets the adapters.
	 * 
	 * @return the adapters
	 */
	Collection<IContractAdapter> getAdapters();
	
	/**
	 * Gets the contract keys.
	 * 
	 * @return the contract keys
	 */
	Set<String> getContractKeys();
}
