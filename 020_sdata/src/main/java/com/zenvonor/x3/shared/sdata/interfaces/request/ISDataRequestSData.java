package com.zenvonor.x3.shared.sdata.interfaces.request;

import com.zenvonor.x3.shared.bundles.EHttpMethod;
import com.zenvonor.x3.shared.sdata.util.CUrlSegment;

/**
 * The Interface ISDataRequestSData.
 * 
 */
public interface ISDataRequestSData {

	/**
	 * Clear property query.
	 */
	void clearPropertyQuery();
	
	/**
	 * Gets the application.
	 * 
	 * @return the application
	 */
	String getApplication();
	
	/**
	 * Gets the base uri.
	 * 
	 * @return the base uri
	 */
	String getBaseUri();
	
	/**
	 * Gets the base url.
	 * 
	 * @return the base url
	 */
	String getBaseUrl();

	/**
	 * Gets the contract.
	 * 
	 * @return the contract
	 */
	String getContract();
	
	/**
	 * Gets the contract key.
	 * 
	 * @return the contract key
	 */
	String getContractKey();

	/**
	 * Gets the data set.
	 * 
	 * @return the data set
	 */
	String getDataSet();

	/**
	 * Gets the full url.
	 * 
	 * @return the full url
	 */
	String getFullUrl();

	/**
	 * Gets the http method.
	 * 
	 * @return the http method
	 */
	EHttpMethod getHttpMethod();
	
	/**
	 * Gets the kind.
	 * 
	 * @return the kind
	 */
	IRequest.ERequestTypeMethod getKind();
	
	/**
	 * Gets the property query.
	 * 
	 * @return the property query
	 */
	CUrlSegment getPropertyQuery();

	/**
	 * Gets the resource id.
	 * 
	 * @return the resource id
	 */
	String getResourceId();

	/**
	 * Gets the resource kind.
	 * 
	 * @return the resource kind
	 */
	String getResourceKind();

	/**
	 * Gets the resource segment.
	 * 
	 * @return the resource segment
	 */
	CUrlSegment getResourceSegment();

	/**
	 * Gets the service operation.
	 * 
	 * @return the service operation
	 */
	String getServiceOperation();

	/**
	 * Gets the sync source id.
	 * 
	 * @return the sync source id
	 */
	String getSyncSourceId();

	/**
	 * Sets the http method.
	 * 
	 * @param value
	 *            the new http method
	 */
	void setHttpMethod(EHttpMethod value);

	/**
	 * Sets the property query.
	 * 
	 * @param value
	 *            the new property query
	 */
	void setPropertyQuery(CUrlSegment value);
	
	/**
	 * Sets the resource kind.
	 * 
	 * @param aResourceKind
	 *            the new resource kind
	 */
	void setResourceKind(String aResourceKind);
	
	/**
	 * Sets the sync source id.
	 * 
	 * @param aSyncSourceId
	 *            the new sync source id
	 */
	void setSyncSourceId(String aSyncSourceId);

}
