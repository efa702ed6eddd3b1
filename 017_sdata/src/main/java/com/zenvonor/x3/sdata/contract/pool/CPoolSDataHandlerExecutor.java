/*
 * Pooled worker thread that runs one data request at a time. setRequest stores the request, picks
 * a contract or registry handler, and sets the pending flag. hasExecution reports that flag.
 * doExecute runs the handler while holding the request's lock, then marks the reply received,
 * clears the flag and releases the waiter, whether or not the handler threw.
 */
package com.zenvonor.x3.sdata.contract.pool;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.client.ixvodex.pool.CPoolObjectBase;
import com.ixvodex.x3.comm.client.ixvodex.pool.CPoolThreadLock;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.comm.util.pool.CPoolStack;
import com.zenvonor.x3.sdata.contract.handler.CContractHandler;
import com.zenvonor.x3.sdata.contract.handler.CRegistryHandler;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataHandler;
import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;

public class CPoolSDataHandlerExecutor extends CPoolThreadLock
{
	 ISDataHandler pHandler;
	 IRequest pCurrentRequest;
	 /**
	  * Pending-work flag. It is set by setRequest and cleared in doExecute on both the success
	  * path and the failure path.
	  */
	 private boolean musttreated = false;
	
	protected CPoolSDataHandlerExecutor(CPoolObjectBase father, ITracer tracer,CPoolStack stack) throws CCommException
	{
		super(father, tracer, stack);
	}
	
	private static String buildExcecutorId(CPoolObjectBase aFather, int aNumLauching)
	{
		// For a father id "P" and index 3, the result is "P_CONTRACT_T3".
		return aFather.getId() + "_CONTRACT_T" + aNumLauching;
	}
	

	/**
	 * aRequest must be non-null, because it is used as the lock. This must be called before
	 * doExecute runs.
	 */
	public void setRequest(IRequest aRequest)
	{
		musttreated = true;
		pCurrentRequest = aRequest;
		synchronized(pCurrentRequest)
		{
			pCurrentRequest = aRequest;
			// The handler type is compared ignoring case. Any value other than "contract" selects
			// the registry handler.
			if (aRequest.getSDataRequest().getKind().getHandlerType().equalsIgnoreCase("contract"))
			    pHandler = new CContractHandler();
			else
				pHandler = new CRegistryHandler();
		}
	}
	
	public void runExecutor() throws Exception
	{
		startPoolThread();
	}
	
	protected CPoolSDataHandlerExecutor(CPoolObjectBase aFather, int aId,CPoolStack aStack) throws CCommException
	{
		  // This is the constructor the stack uses. The thread id is built from the father and the
		  // index.
		  super(aFather,buildExcecutorId(aFather, aId),aStack);
	}
	
	@Override
	protected void doExecute() 
	{
		try {
			// Locks on the same request object as setRequest, so the handler choice and its
			// execution do not interleave.
			synchronized(pCurrentRequest)
			{
				pHandler.execute(pCurrentRequest);
				pCurrentRequest.setReceiveReply(true);
				// Cleared here after a successful execute; if execute throws, the catch ends the
				// wait too (waitReply loops until the reply flag is set), clears the flag and wakes
				// the caller.
				musttreated = false;
				pCurrentRequest.breakWaiting();
			}
		}catch (Exception e)
		{
			e.printStackTrace();
			synchronized(pCurrentRequest)
			{
				pCurrentRequest.setReceiveReply(true);
				musttreated = false;
				pCurrentRequest.breakWaiting();
			}
		}
	}
	
	@Override
	protected boolean hasExecution()
	{
	   return musttreated;
	}
}
