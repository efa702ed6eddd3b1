package com.zenvonor.x3.shared.sdata.interfaces.request;

import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaService;

/**
 * The Interface IServiceRequest.
 * 
 */
public interface IServiceRequest extends IAdapterRequest {

	/**
	 * Sets the service.
	 * 
	 * @param inService
	 *            the new service
	 */
	void setService(CSchemaService inService);
	
	/**
	 * Gets the service.
	 * 
	 * @return the service
	 */
	CSchemaService getService();
	
}
