package com.zenvonor.x3.shared.sdata.interfaces.request;

import com.zenvonor.x3.shared.bundles.EHttpMethod;

/**
 * The Interface IAdapterRequest.
 * 
 */
public interface IAdapterRequest {
	
	/**
	 * Gets the http method.
	 * 
	 * @return the http method
	 */
	EHttpMethod getMethod();
	
	/**
	 * Gets the i request.
	 * 
	 * @return the i request
	 */
	IRequest getIRequest();

}
