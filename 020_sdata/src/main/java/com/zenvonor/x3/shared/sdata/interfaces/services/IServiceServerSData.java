package com.zenvonor.x3.shared.sdata.interfaces.services;

import com.zenvonor.x3.shared.bundles.annotation.X3Service;
import com.zenvonor.x3.shared.bundles.services.IServiceConfig;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.IContractAdapter;
import com.zenvonor.x3.shared.sdata.interfaces.request.IProviderContext;
import com.zenvonor.x3.shared.sdata.interfaces.request.ISDataResponse;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaResourceKind;

import java.util.List;
import java.util.Map;

/**
 * The Interface IServiceServerSData.
 * X3Service annotation
 * 
 */
@X3Service(serviceName = "SData Server Service")
public interface IServiceServerSData extends IServiceSData 
{
	/**
	 * Checks for contract.
	 * 
	 * @param inApplication
	 *            the in application
	 * @param inContract
	 *            the in contract
	 * @param inDataset
	 *            the in dataset
	 * @return true, if successful
	 */
	public boolean existsContract(final String inApplication, final String inContract, final String inDataset);
	
	/**
	 * Process response.
	 * 
	 * @param aUri
	 *            the uri
	 * @param aUrl
	 *            the url
	 * @param inContext
	 *            the in context
	 * @return the i data response
	 */
	ISDataResponse execRequest(final String aUri, final String aUrl, final IProviderContext inContext) throws CXSDataException;
	
	/**
	 * This method has no Javadoc, unlike its neighbours in this interface. It takes the service
	 * configuration for the implementing server service.
	 */
	public void setConfig(IServiceConfig config);

	public IServiceConfig getConfig();

	/**
	 * Gets the adapters sdata list.
	 * 
	 * @return the adapters sdata list
	 */
	List<IContractAdapter> getAdaptersList();
	
	/**
	 * Adds the end point.
	 * 
	 * @param inEndPoint
	 *            the in end point
	 */
	void addEndPoint(String inEndPoint);

	/**
	 * Gets the list end point.
	 * 
	 * @return the list end point
	 */
	List<String> getListEndPoint();

	/**
	 * Rafraichit la liste des contrats disponibles.
	 */
	void refreshListContractAvailable();
	
	/**
	 * Retourne la liste des contrats disponibles.
	 * @return
	 */
	Map<String, List<String>> retrieveListContractAvailable();

	
	/**
	 * Retourne la liste des liens.
	 * @return
	 */
	Map<String, List<CSchemaResourceKind>> getListLinkApdater();
}
