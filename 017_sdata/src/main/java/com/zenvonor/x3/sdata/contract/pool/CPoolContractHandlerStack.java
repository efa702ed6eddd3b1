/*
 * Limits how many handler executors the contract pool creates. The constructor reads the limit
 * from the service configuration. newActionElem builds executors until that many exist, and
 * returns null after that.
 */
package com.zenvonor.x3.sdata.contract.pool;

import com.ixvodex.util.CXStringUtils;
import com.ixvodex.x3.comm.client.ixvodex.pool.CPoolObjectBase;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.comm.util.pool.CPoolStack;
import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataContext;

public class CPoolContractHandlerStack extends CPoolStack 
{
	/**
	 * Upper bound on executors. It starts at 10, and the constructor overwrites it with the
	 * configured value.
	 */
	private int pMaxthread    				= 10;
	/**
	 * Only incremented, under the method's lock, so it counts every executor ever created by this
	 * stack.
	 */
	private int currentThreadCreate 		= 0;
	
	private static String MAX_CONTRACT_THREAD  = "runtime.bundle_sdata.contract.nb.max.thread";

	@X3Context
	public ISDataContext getX3Context() 
	{
		return null;
	}

	public CPoolContractHandlerStack(CPoolObjectBase father)
	{
		super(father);
		// The configured property value is converted by strToInt, with 10 passed as the second
		// argument.
		pMaxthread  			= CXStringUtils.strToInt(getX3Context().getServiceConfig().getProperty(MAX_CONTRACT_THREAD),10);
	}
	
	/**
	 * Null once the configured maximum of executors is created: the caller then has no executor.
	 */
	@Override
	protected synchronized CPoolObjectBase newActionElem() throws CCommException
	{
		// With a limit of 10, the first ten calls each create an executor and the eleventh returns
		// null.
		if (currentThreadCreate >= pMaxthread)
			return null;
		currentThreadCreate++;
		int wIdx = getNexElemIdx();
		// The executor gets this stack and the next element index, which becomes part of its
		// identifier.
		CPoolSDataHandlerExecutor wExecutor = new CPoolSDataHandlerExecutor(getFather(),wIdx,this);
	    razNbEmptyWhenPop();
	    return wExecutor;
	}
	


}
