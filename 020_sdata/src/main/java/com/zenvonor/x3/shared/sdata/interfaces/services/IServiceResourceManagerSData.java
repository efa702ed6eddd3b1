package com.zenvonor.x3.shared.sdata.interfaces.services;

import com.zenvonor.x3.shared.bundles.services.IServiceResourceManager;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.IContractAdapter;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * The Interface IServiceResourceManagerSData.
 * 
 */
public interface IServiceResourceManagerSData extends IServiceResourceManager {

	/**
	 * Gets the s data description.
	 * 
	 * @param inContract
	 *            the in contract
	 * @return the s data description
	 */
	Document getSDataDescription(String inContract);
	
	/**
	 * Gets the s data contract.
	 * 
	 * @param aContractName
	 *            the contract name
	 * @param aAdapter
	 *            the adapter
	 * @param forced
	 *            the forced flag
	 * @return the s data contract
	 */
	public List<String> getSDataContract(String aContractName, IContractAdapter aAdapter, final boolean forced) ;

	/**
	 * Gets the list S data contract.
	 * 
	 * @param aSolution
	 *            the solution
	 * @param aFolderName
	 *            the folder name
	 * @return the list S data contract
	 * @throws CXSDataException 
	 */
	Map<String, List<String>> getListSDataContract(String aSolution, String aFolderName) throws CXSDataException;
	
	/**
	 * Gets the local cache S data contract.
	 * 
	 * @return the local cache S data contract
	 */
	List<String> getLocalCacheSDataContract();

}
