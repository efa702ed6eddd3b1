/*
 * Builds an ISDataX3Request for each SData operation. Create, update and service requests start
 * from an Atom entry, get and delete from a resource id, and the template, query, property query
 * and query-delete requests from the incoming request and link settings alone.
 */
package com.zenvonor.x3.shared.sdata.interfaces;

import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;
import com.zenvonor.x3.shared.sdata.interfaces.request.ISDataX3Request;
import com.zenvonor.x3.shared.sdata.syndication.atom.CAtomEntry;

public interface ICommSDataRequestManager {

	ISDataX3Request getCreateRequest(CAtomEntry entry, IRequest request);

	ISDataX3Request getUpdateRequest(CAtomEntry entry, IRequest request);

	ISDataX3Request getGetRequest(String idRessource, IRequest request);

	ISDataX3Request getDeleteRequest(String idRessource, IRequest request);

	ISDataX3Request getTemplateRequest(IRequest request);

	/**
	 * Generate a query request
	 * 
	 * @return
	 */
	ISDataX3Request getQueryRequest(boolean isLinked, String linkParam, IRequest request);

	/**
	 * The only builder here that is declared to throw CXSDataException.
	 */
	ISDataX3Request getQueryPropertyRequest(String aKey, boolean isLinked, String linkParam, IRequest request) throws CXSDataException;

	ISDataX3Request getServiceRequest(CAtomEntry entry, IRequest request);

	/**
	 * Generate a simple delete request
	 * 
	 * @return
	 */
	ISDataX3Request getQueryDeleteRequest(IRequest request);

}
