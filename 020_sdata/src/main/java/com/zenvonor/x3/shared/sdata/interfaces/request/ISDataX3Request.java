package com.zenvonor.x3.shared.sdata.interfaces.request;

import com.zenvonor.x3.shared.sdata.exception.CXSDataException;

/**
 * The Interface ISDataX3Request.
 * 
 */
public interface ISDataX3Request {

	/**
	 * Gets the complete spgm id.
	 * 
	 * @return the complete spgm id
	 * @throws CXSDataException 
	 */
	String getCompleteSpgmId() throws CXSDataException;

	/**
	 * Gets the request.
	 * 
	 * @return the request
	 */
	IRequest getRequest();

}
