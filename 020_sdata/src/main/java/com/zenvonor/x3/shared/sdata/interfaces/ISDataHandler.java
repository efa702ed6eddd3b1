package com.zenvonor.x3.shared.sdata.interfaces;

import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;

/**
 * Implementation of protocol's REST. Please use the dedicated Annotations on the implementations
 */
public interface ISDataHandler {

	/**
	 * Perform an Action
	 * 
	 * @param wIRequest
	 * @throws Exception
	 */
	void execute(IRequest wIRequest) throws Exception;

	/**
	 * One treatment per HTTP method: POST, GET, PUT and DELETE.
	 */
	IContent doPostTreatement(IRequest aIRequest) throws Exception;

	IContent doGetTreatement(IRequest aIRequest) throws Exception;

	IContent doPutTreatement(IRequest wIRequest) throws Exception;

	IContent doDeleteTreatement(IRequest aIRequest) throws Exception;
}
