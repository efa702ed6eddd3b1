package com.zenvonor.x3.shared.sdata.interfaces;

import com.ixvodex.util.CXDomUtils;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.request.IAdapterRequest;
import com.zenvonor.x3.shared.sdata.interfaces.request.IResourceRequest;
import com.zenvonor.x3.shared.sdata.interfaces.request.IResourcesRequest;
import com.zenvonor.x3.shared.sdata.interfaces.request.ISchemaRequest;
import com.zenvonor.x3.shared.sdata.interfaces.request.IServiceRequest;
import com.zenvonor.x3.shared.sdata.interfaces.request.ITransactionRequest;
import com.zenvonor.x3.shared.sdata.syndication.CSyndicationBase;
import com.zenvonor.x3.shared.sdata.syndication.atom.CAtomEntry;
import com.zenvonor.x3.shared.sdata.syndication.schema.ISchema;

/**
 * One adapter per contract; it also supplies the pool alias and application name used to call a
 * SPGM.
 */
public interface IContractAdapter extends ISDataCallSpgmContext {

	/**
	 * The no-argument variant; the overload below takes a schema request.
	 */
	ISchema getSchema() throws CXSDataException;

	ISchema getSchemaRequest() throws CXSDataException;

	boolean isDevMode();

	/**
	 * The schema is the meta data.
	 * 
	 * @param schemaRequest
	 * @return the schema
	 * @throws CXSDataException
	 */
	ISchema getSchema(ISchemaRequest schemaRequest) throws CXSDataException;

	/**
	 * @return an XML representation of the Contract
	 */
	String toXml(CXDomUtils aCXDomUtils);

	/**
	 * Open a transaction
	 * 
	 * @param request the transaction request
	 * @return
	 * @throws CXSDataException
	 */
	ITransaction openTransaction(ITransactionRequest request) throws CXSDataException;

	/**
	 * The page passed in receives the resources that are read.
	 */
	IResources getResources(IResourcesRequest request, IPage iPage) throws CXSDataException;

	CAtomEntry getResource(IResourceRequest inRequest) throws CXSDataException;;

	CAtomEntry execService(IServiceRequest inRequestService) throws CXSDataException;

	CAtomEntry getTemplate(IResourceRequest iRequest) throws CXSDataException;

	/**
	 * Create, update and delete each return the resulting Atom entry.
	 */
	CAtomEntry createResource(IResourceRequest inRequest) throws CXSDataException;

	CAtomEntry updateResource(IResourceRequest inRequest) throws CXSDataException;

	/**
	 * The method delete a resource
	 * 
	 * @param request
	 * @return
	 * @throws CXSDataException
	 */
	CAtomEntry deleteResource(IResourceRequest request) throws CXSDataException;

	/**
	 * Converts one syndication object into another for the given adapter request.
	 */
	CSyndicationBase transform(IAdapterRequest request, CSyndicationBase syndication)
			throws CXSDataException;

	/**
	 * Key of the contract
	 * 
	 * @return
	 */
	String getKey();

	/**
	 * Name of the contract
	 * 
	 * @return
	 */
	String getContractName();

	/**
	 * Dataset of the contract
	 * 
	 * @return
	 */
	String getDataSet();
}
