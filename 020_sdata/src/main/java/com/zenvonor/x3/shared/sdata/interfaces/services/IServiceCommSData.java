package com.zenvonor.x3.shared.sdata.interfaces.services;

import com.ixvodex.x3.comm.client.ixvodex.pool.CIxvodexPoolReply;
import com.zenvonor.x3.shared.sdata.interfaces.ICommSDataRequestManager;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataCallSpgmContext;
import com.zenvonor.x3.shared.sdata.interfaces.request.ISDataX3Request;

import java.util.List;

import org.w3c.dom.Element;

/**
 * The Interface IServiceCommSData
 * 
 */
public interface IServiceCommSData {

	/** The property for technical pool user for sdata. */
	final static String POOLSDATATECHNICALUSER = "runtime.bundle_sdata.pool.technical.user";

	/** The property for technical pool user password for sdata. */
	final static String POOLSDATATECHNICALPASS = "runtime.bundle_sdata.pool.technical.password";

	/** The property for the default pool size. */
	final static String POOLSDATADEFAULTSIZE = "runtime.bundle_sdata.pool.default.size";

	/** The property for the default pool is starting automatically. */
	final static String POOLSDATAAUTOSTART = "runtime.bundle_sdata.pool.autostart";

	/**
	 *  Returns the pool request manager
	 *
	 * @return the pool request manager
	 */
	ICommSDataRequestManager getSDataRequestManager();

	/**
	 *  Add an end point on which X3 pool exist
	 */
	void addEndPoint(String inEndPoint);

	/**
	 *  Returns the list of available end point for pool
	 * @return the list of end points
	 */
	List<String> getListEndPoint();

	/**
	 * Execute SPGM
	 * @param inRequest
	 *             Is ISDataX3Request 
	 * @param inData
	 *             the data
	 * @return the pool reply
	 * @throws Exception
	 */
	CIxvodexPoolReply execRequest(ISDataX3Request inRequest, List<Object> inData) throws Exception;

	/**
	 * Execute Metadata 
	 * @param inRequest
	 *              The request object : Is supposed ISDataX3Request
	 * @param inFragment
	 *              the xml fragment
	 * @return the pool reply
	 * @throws Exception
	 */
	CIxvodexPoolReply execRequest(ISDataX3Request inRequest, Element inFragment) throws Exception;

	/**
	 * 
	 * Execute SPGM 
	 * @param callRequest
	 *               The request object
	 * @param sdataCallContext
	 *              The call context
	 * @return the result
	 * @throws Exception
	 */
	public Object execRequest(final Object callRequest, final ISDataCallSpgmContext sdataCallContext) throws Exception;

}
